package com.selbelix.engine.general;

import com.android.volley.toolbox.HurlStack;
import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.helpers.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Get asset relative url from the conf and compute the full asset path.
 *
 * If the resolved file doesn't exist, it will return the default asset path; if that doesn't
 * exist either, the url is used as it was given.
 */
public class AssetUrlResolver implements HurlStack.UrlRewriter {
    /**
     * Volley hook. When no local or bundled asset matches, the original url is returned so the
     * request goes to the network.
     */
    @Override
    public String rewriteUrl(String url) {
        String result = resolveAssetUrl(url);
        return (result != null) ? result : url;
    }

    /**
     * Get asset relative url from the conf and compute the full asset path.
     *
     * If the resolved file doesn't exist, it will return the default asset path, or null if
     * that doesn't exist in the assets either.
     *
     * @param url input url
     * @return full path to the asset, or null
     */
    public static String resolveAssetUrl(String url) {
        String resolvedPath = null;

        String confPath = AssetLoader.extractConfPath(url);
        // Urls that AssetLoader cannot map to a conf path give null.
        if (confPath != null) {
            String localPath = ConfigurationManager.getInstance().getPath(confPath);
            File f = FileUtils.getFile(localPath, AppDelegate.a().getApplicationContext());
            // A file named by the configuration wins. Otherwise the bundled default under the
            // assets folder is tried.
            if (f.exists()) {
                resolvedPath = "file:" + f.getAbsolutePath();
            } else {
                resolvedPath = "file:///android_asset/default/" + confPath;

                // check asset folder, if not exist, just do as is (network)
                try {
                    // This open only checks that the asset exists. An IOException means there is
                    // no bundled copy, so null is returned and the caller keeps the url.
                    AppDelegate.a().getApplicationContext().getAssets().open("default/" + confPath).close();
                } catch (IOException e) {
                    resolvedPath = null;
                }
            }
        }

        return resolvedPath;
    }
}
