// Stand-in for Matisse's com.zhihu.matisse.SelectionCreator (library not served), written from this app's
// callers: the chained pick settings, then forResult opens the system picker (ACTION_GET_CONTENT) for the
// chosen types, several at once when more than one may be picked. Counting badges, thumbnail scale, theme
// and image engine belong to a gallery screen that the system picker replaces; camera capture is not offered,
// so those settings are taken and not kept.
package com.zhihu.matisse;

import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.Set;

/**
 * Matisse's own gallery stops selection at maxSelectable. The system picker started here takes no
 * count, only whether more than one item may be picked, so the limit is not enforced while
 * picking.
 */
public final class SelectionCreator {
    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private int maxSelectable = 1;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    public SelectionCreator capture(boolean capture) {
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        return this;
    }

    public SelectionCreator theme(int themeId) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        return this;
    }

    public void forResult(int requestCode) {
        String[] types = new String[mimeTypes.size()];
        boolean allImages = true;
        int i = 0;
        for (MimeType type : mimeTypes) {
            types[i++] = type.toString();
            allImages &= type.toString().startsWith("image/");
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(allImages ? "image/*" : "*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, types)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        Matisse.maxSelectable = maxSelectable;
        matisse.fragment.startActivityForResult(intent, requestCode);
    }
}
