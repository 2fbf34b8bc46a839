/*
 * Discovers storage volumes and matches files and saved folder grants to them. getVolumes reads
 * the platform's volume list through reflection and keeps only mounted volumes. findVolumeForFile
 * and findVolumeForPath use that list to tell whether a path sits on a secondary volume, and fill
 * a three-slot array with its uuid, path and description. findPersistedUri takes that array and
 * searches the app's persisted uri permissions for a matching grant; when none matches, it passes
 * the description to ShowCallback.
 */
package com.dallavel.gplayer.storage;

import android.app.Activity;
import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.storage.StorageManager;

import com.dallavel.gplayer.ads.analytics.AdAnalytics;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import top.jaylin.mvparch.Logger;

public class StorageUtils {
    /**
     * 返回所有可用的存储卷（SD卡）
     */
    public static ArrayList<StorageVolume> getVolumes(Context context) {
        // Returned even when reflection fails, so callers get an empty list rather than null.
        ArrayList<StorageVolume> sdCardList = new ArrayList<>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // 反射调用方法 StorageManager#getVolumeList()
        try {
            // getVolumeList is found by name at run time; if the lookup or call fails, the outer
            // catch prints the trace and the list is returned empty.
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            Object[] volumes = (Object[]) getVolumeList.invoke(storageManager);
            if (volumes != null) {
                for (Object storageVolume : volumes) {
                    // Each volume is read in its own try, so a volume whose accessor is missing or
                    // fails is skipped without losing the others.
                    try {
                        StorageVolume volume = new StorageVolume();

                        Method getPath = storageVolume.getClass().getMethod("getPath");
                        String path = (String) getPath.invoke(storageVolume);
                        volume.setPath(path);

                        Method isRemovable = storageVolume.getClass().getMethod("isRemovable");
                        boolean isRemovable_r = (boolean) isRemovable.invoke(storageVolume);
                        volume.setRemovable(isRemovable_r);

                        Method isPrimary = storageVolume.getClass().getMethod("isPrimary");
                        boolean isPrimary_r = (boolean) isPrimary.invoke(storageVolume);
                        volume.setPrimary(isPrimary_r);

                        Method getState = storageVolume.getClass().getMethod("getState");
                        String state = (String) getState.invoke(storageVolume);
                        volume.setState(state);

                        Method getUuid = storageVolume.getClass().getMethod("getUuid");
                        String uuid = (String) getUuid.invoke(storageVolume);
                        volume.setUuid(uuid);

                        Method getDescription = storageVolume.getClass().getMethod("getDescription", Context.class);
                        // getDescription takes a Context, passed here so the label can be
                        // produced.
                        String description = (String) getDescription.invoke(storageVolume, context);
                        volume.setDescription(description);

                        // Only volumes whose state equals "mounted" are returned; the rest are
                        // only logged.
                        if ("mounted".equals(volume.getState())) {
                            sdCardList.add(volume);
                        } else {
                            Logger.debug(volume.getState());
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            } else {
                Logger.debug("null-------------------------------------");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sdCardList;
    }

    /**
     * 找到外存卷
     */
    public static boolean findVolumeForFile(Context context, File file, String[] outArray) {

        // Uses the absolute path, so a relative File is resolved against the working directory
        // before matching.
        String filePath = file.getAbsolutePath();
        return findVolumeForPath(context, filePath, outArray);
    }

    /**
     * Returns true when the path belongs to a mounted non-primary volume, matched by its uuid or
     * mount path appearing anywhere in path. For example, "/storage/ABCD-1234/Movies/a.mp4" matches
     * uuid "ABCD-1234". On a match, a non-empty outArray must hold three slots: uuid, path and
     * description.
     */
    public static boolean findVolumeForPath(Context context, String path, String[] outArray) {
        ArrayList<StorageVolume> volumes = getVolumes(context);

        // With one volume or none there is no secondary volume to match, so nothing is scanned.
        if (volumes.size() <= 1) {
            return false;
        }

        for (int i = 0; i < volumes.size(); i++) {
            StorageVolume volume = volumes.get(i);
            // Each visited volume is sent to analytics as text, including ones skipped below.
            AdAnalytics.logEvent(context, "VolumeINFO", volume.toString());
            // Primary volumes are skipped, leaving only secondary ones as candidates.
            if (volume.isPrimary() || volume.getState().equalsIgnoreCase("removed")) {
                continue;
            }

            String uuid = volume.getUuid();
            String volumePath = volume.getPath();
            // A volume without a uuid is skipped even when its path would match.
            if (uuid == null) {
                continue;
            }
            // Matching looks for the uuid or mount path anywhere in path, not only as a prefix.
            if (path.contains(uuid) || path.contains(volumePath)) {
                if (outArray.length > 0) {
                    outArray[0] = uuid;
                    outArray[1] = volumePath;
                    outArray[2] = volume.getDescription();
                    Logger.debug("outArray:[uuid=" + uuid + ", volumePath=" + volumePath + " ,Description=" + volume.getDescription() + "]");
                }
                return true;
            }
        }

        return false;
    }

    /**
     * 查找外置存储uri
     */
    public static Uri findPersistedUri(Activity activity, String[] info, ShowCallback callback) {
        Uri uri = null;
        if (activity == null) {
            return null;
        }

        // Grants the app has persisted, for example from earlier folder picks; each grant's uri
        // path is tested against the volume.
        List<UriPermission> persistedUriPermissions = activity.getContentResolver().getPersistedUriPermissions();
        // info must hold the uuid, path and description in slots 0 to 2, as filled by
        // findVolumeForPath.
        String uuid = info[0];
        String volumePath = info[1];
        String description = info[2];
        for (int i = 0; i < persistedUriPermissions.size(); i++) {
            UriPermission uriPermission = persistedUriPermissions.get(i);
            uri = uriPermission.getUri();

            // A grant matches if its path contains the uuid, for example a tree uri path
            // "/tree/ABCD-1234:Movies" for uuid "ABCD-1234"; failing that, it matches if the path
            // starts with the volume's mount path.
            boolean isFound = uri.getPath().contains(uuid);
            if (!isFound) {
                isFound = uri.getPath().startsWith(volumePath);
            }
            if (isFound) {
                Logger.debug("isReadPermission:" + uriPermission.isReadPermission());
                Logger.debug("isWritePermission:" + uriPermission.isWritePermission());
                Logger.debug("" + uriPermission.toString());
                Logger.debug("getPersistedTime:" + new SimpleDateFormat("yyy/MM/dd HH:mm",
                        Locale.getDefault()).format(new Date(uriPermission.getPersistedTime())));
                Logger.debug(uri + " isHasPersistent:true");
                // The first matching grant wins; its read and write flags are logged but not
                // required.
                return uri;
            }
        }

        // Reached when no grant matches, including when the app holds no grants at all; the
        // callback receives the volume description.
        if (callback != null) {
            callback.onShow(description);
        }

        Logger.debug("Only has primary storage volume:" + description + "\n");
        return null;
    }

    public interface ShowCallback {
        void onShow(String storageName);
    }

    /**
     * 代表了一个磁盘
     */
    public static class StorageVolume {
        /**
         * Plain field holder for one volume, filled by getVolumes; a field may be null if the
         * platform returned null, and description is the text that storage tiles display.
         */
        protected String description;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        protected String uuid;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        protected String path;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        protected boolean removable;

        public boolean isRemovable() {
            return removable;
        }

        public void setRemovable(boolean removable) {
            this.removable = removable;
        }

        protected boolean primary;

        public boolean isPrimary() {
            return primary;
        }

        public void setPrimary(boolean primary) {
            this.primary = primary;
        }

        protected String state;

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            builder.append("[Volume:");
            builder.append(getPath());

            builder.append(" State:");
            builder.append(getState());

            builder.append(" isPrimary:");
            builder.append(isPrimary());

            builder.append(" isRemovable:");
            builder.append(isRemovable());

            builder.append(" getDescription:");
            builder.append(getDescription());

            builder.append(" getUuid:");
            builder.append(getUuid());

            builder.append("]\n");

            return builder.toString();
        }

        public String getDisplayName() {
            // Joins description and uuid, for example "SD Card(ABCD-1234)"; a null part prints as
            // "null".
            return getDescription() + "(" + getUuid() + ")";
        }
    }
}
