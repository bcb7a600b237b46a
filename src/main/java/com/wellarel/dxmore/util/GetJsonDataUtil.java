/*
 * Reads a text file from the app's assets into one string.
 */
package com.wellarel.dxmore.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 读取assets中的json文件
 */
public class GetJsonDataUtil {

    public String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                // readLine strips line terminators, so lines are joined with no separator between
                // them, which leaves JSON content intact.
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // On failure, such as a missing asset, whatever was read so far is returned, possibly
            // an empty string.
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }
}
