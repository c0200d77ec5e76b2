// Stand-in for PictureSelector (not served here): it opens the system picker (ACTION_GET_CONTENT, images, several
// when asked) for a result through a headless fragment, copies each returned Uri into the cache
// and answers LocalMedia with the copy's path and the picture's size.
package com.luck.picture.lib.basic;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    public static final int REQUEST_PICK = 0x5e1;
    private final Activity activity;
    private boolean multiple;
    private int maxSelectNum = Integer.MAX_VALUE;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /**
     * The mime type is ignored here and only images are offered; in PictureSelector openGallery
     * picks which media (images, video or audio) its own album screen lists.
     */
    public PictureSelector openGallery(int mimeType) {
        return this;
    }

    public PictureSelector setSelectionMode(int mode) {
        multiple = mode == SelectModeConfig.MULTIPLE;
        return this;
    }

    /**
     * The engine goes unused in this stub, which shows no screen of its own; in PictureSelector
     * the engine loads the pictures shown in its album grid.
     */
    public PictureSelector setImageEngine(ImageEngine engine) {
        return this;
    }

    public PictureSelector setMaxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        PickFragment fragment = new PickFragment();
        fragment.listener = listener;
        fragment.multiple = multiple;
        fragment.max = maxSelectNum;
        activity.getFragmentManager().beginTransaction().add(fragment, "picture_selector").commitAllowingStateLoss();
    }

    public static class PickFragment extends Fragment {
        OnResultCallbackListener<LocalMedia> listener;
        boolean multiple;
        int max;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (listener == null) {
                return;
            }
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
            startActivityForResult(pick, REQUEST_PICK);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_PICK || listener == null) {
                return;
            }
            List<Uri> uris = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
            }
            ArrayList<LocalMedia> media = new ArrayList<>();
            // Picks beyond maxSelectNum are dropped here only after the system picker returns, so
            // 5 picked with a max of 3 gives the first 3; PictureSelector's own screen stops the
            // selection at the limit.
            for (Uri uri : uris.subList(0, Math.min(uris.size(), max))) {
                LocalMedia item = copy(uri);
                if (item != null) {
                    media.add(item);
                }
            }
            OnResultCallbackListener<LocalMedia> answer = listener;
            listener = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (media.isEmpty()) {
                answer.onCancel();
            } else {
                answer.onResult(media);
            }
        }

        private LocalMedia copy(Uri uri) {
            try {
                File file = File.createTempFile("picked", ".jpg", getActivity().getCacheDir());
                try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
                return new LocalMedia(file.getAbsolutePath(), bounds.outWidth, bounds.outHeight);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
