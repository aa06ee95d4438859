// Stand-in for Matisse's com.zhihu.matisse.Matisse (library not served), written from this app's callers:
// starts a pick from a fragment, and reads the picked images back from the result Intent as file paths
// (a file: URI gives its path; a content: URI its MediaStore file path, or else a copy in the cache dir),
// at most as many as the pick allowed.
package com.zhihu.matisse;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    static int maxSelectable = Integer.MAX_VALUE;
    private static Context appContext;
    final Fragment fragment;

    private Matisse(Fragment fragment) {
        this.fragment = fragment;
    }

    public static Matisse from(Fragment fragment) {
        // Matisse keeps weak references to the fragment, while this stub holds it strongly and
        // keeps the application context in a static field for obtainPathResult.
        appContext = fragment.requireContext().getApplicationContext();
        return new Matisse(fragment);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    /**
     * Unlike Matisse, which reads the path list its own picker puts in the extras, this stub takes
     * the paths from the Intent's ClipData, or else from its data URI.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            String path = pathOf(uri);
            if (path != null && paths.size() < maxSelectable) {
                paths.add(path);
            }
        }
        return paths;
    }

    private static String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] column = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = appContext.getContentResolver().query(uri, column, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(column[0]) >= 0
                    && cursor.getString(cursor.getColumnIndex(column[0])) != null) {
                return cursor.getString(cursor.getColumnIndex(column[0]));
            }
        } catch (RuntimeException ignored) {
            // a provider without a file path column: copied below
        }
        File dir = new File(appContext.getCacheDir(), "matisse");
        dir.mkdirs();
        String name = String.valueOf(uri.getLastPathSegment()).replace('/', '_');
        File copy = new File(dir, System.currentTimeMillis() + "_" + name);
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
