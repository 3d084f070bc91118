/*
 * Base for the content fragments. It inflates the layout named by the subclass and creates the
 * handler that subclasses use to post adapter refreshes. It also supplies helpers for server URLs,
 * fonts, the MainActivity progress spinner, network checks, text files in the cache directory, MD5
 * names and remote images. Subclasses call this onCreateView before using findViewById or the
 * handler, because both root and handler are set there. Remote images come from Cache when
 * present; otherwise AsyncDownloader fetches them and they are stored for the next request.
 */
package com.meltevo.iol.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltevo.iol.R;
import com.meltevo.iol.activities.MainActivity;
import com.meltevo.iol.utils.AsyncDownloader;
import com.meltevo.iol.utils.Cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class TaedaFragment extends Fragment {

    //Server Location
    public final String SERVER = System.getProperty("iol.server", "http://203.0.113.10");

    //Fonts
    public final String FONT_CHALET = "fonts/ChaletComprime-CologneSevet.otf";
    public final String FONT_AS = "fonts/AS______.TTF";

    //Pages
    public final String WEBPAGE = "http://www.brokerage.example/";
    public final String FACEBOOK_PAGE = "https://www.facebook.com/ExampleBroker";
    public final String TWITTER_PAGE = "https://twitter.com/ExampleBroker";

    public static final String PREFERENCES = "taeda";

    protected View root;
    protected Handler handler;


    /**
     * Each subclass returns its layout resource, which onCreateView inflates into root.
     */
    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with no parent, so the layout's own root layout parameters are not resolved
        // against a container.
        root = inflater.inflate(getLayoutId(), null);

        // Bound to the thread running onCreateView, so runnables posted to it run on that thread's
        // looper.
        handler = new Handler();

        // The spinner is cleared whenever a view is built; loaders switch it back on.
        setProgress(false);

        return root;
    }

    /**
     * Usable only after onCreateView has set root.
     */
    protected View findViewById(int id) {
        return root.findViewById(id);
    }

    protected void setFont(TextView textview, String asset) {
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), asset);
        textview.setTypeface(typeface);
    }

    protected String getServerUrl(String url) {
        return SERVER+url;
    }

    /**
     * The cast fails when the host is not MainActivity, and the call throws once getActivity
     * returns null. Both cases are swallowed, so callers need no checks.
     */
    protected void setProgress(boolean value) {
        try {
            MainActivity activity = (MainActivity) getActivity();
            activity.setSupportProgressBarIndeterminateVisibility(value);
        } catch (Exception e) {

        }

    }

    /**
     * Appends a newline after every line read, so "a\nb" comes back as "a\nb\n". A read failure
     * returns null. The stream is closed in every case.
     */
    public static String getText(InputStream inputStream)  {
        BufferedReader bufferedReader = null;
        String responseString = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {

            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String line = null;

            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }

            responseString = stringBuilder.toString();

        } catch (Exception ex) {

        } finally {
            try {
                inputStream.close();
            } catch (Exception se) {

            }
        }

        return responseString;

    }

    /**
     * Returns the whole file decoded as UTF-8. It returns null when the file does not exist or
     * reading fails. The buffer is sized from available() on a freshly opened stream.
     */
    protected String getFromCache(String fileName) {
        try {
            File file = new File(getActivity().getCacheDir(), fileName);
            if (!file.exists()) return null;
            int size = 0;
            FileInputStream stream = new FileInputStream(file);
            size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            String text = new String(buffer, "UTF-8");
            stream.close();
            return text;

        } catch (Exception e ) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The old file is deleted before writing, so a failed write can leave no cache file. Failures
     * are only logged.
     */
    protected void saveToCache(String fileName, String content) {

        try {
            File file = new File(getActivity().getCacheDir(), fileName);
            if (file.exists()) {
                file.delete();
            }
            //Save to file storage
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(content.getBytes("UTF-8"));
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    protected boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Hashes the content's bytes in the platform default charset and writes each digest byte
     * through Integer.toHexString of its unsigned value; for example, byte 0xAB gives "ab".
     * Callers use the result as a cache file name.
     */
    public static String md5(String content) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(content.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Plain variant with no progress view and no overlay layer.
     */
    protected void setRemoteBitmap(ImageView imageView, String urlString) {
        setRemoteBitmap(imageView,null,urlString,false);
    }

    /**
     * A cached bitmap is applied at once and hides progress. Otherwise progress is shown while
     * AsyncDownloader fetches the image. With layer true, the bitmap sits beneath the layer_nodata
     * drawable in a two-layer LayerDrawable.
     */
    protected void setRemoteBitmap(final ImageView imageView, final View progress, final String urlString, final boolean layer) {

        if (Cache.exist(getActivity(),urlString)) {
            Bitmap bitmap = Cache.getBitmap(getActivity(),urlString);
            if (!layer) {
                imageView.setImageBitmap(bitmap);
            } else {
                Drawable[] layers = new Drawable[2];
                layers[0] = new BitmapDrawable(getResources(),bitmap);
                layers[1] = getResources().getDrawable(R.drawable.layer_nodata);
                LayerDrawable layerdrawable = new LayerDrawable(layers);
                imageView.setImageDrawable(layerdrawable);
            }
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        } else {
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
            AsyncDownloader downloader = AsyncDownloader.instance();
            AsyncDownloader.ImageResponseCallback callback = new AsyncDownloader.ImageResponseCallback() {
                @Override
                public void onImageResponse(Bitmap bitmap) {
                    // The reply can arrive after the fragment is detached, when getActivity would
                    // return null, so the image is dropped.
                    if (!isAdded()) return;
                    // Stored before display, so the next call for the same URL takes the cached
                    // branch.
                    Cache.putBitmap(getActivity(),urlString,bitmap);
                    if (!layer) {
                        imageView.setImageBitmap(bitmap);
                    }else {
                        Drawable[] layers = new Drawable[2];
                        layers[0] = new BitmapDrawable(getResources(),bitmap);
                        layers[1] = getResources().getDrawable(R.drawable.layer_nodata);
                        LayerDrawable layerdrawable = new LayerDrawable(layers);
                        imageView.setImageDrawable(layerdrawable);
                    }
                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                }
            };
            downloader.downloadImage(urlString,callback);
        }

    }

}
