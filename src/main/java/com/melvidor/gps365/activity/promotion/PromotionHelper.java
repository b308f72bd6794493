/*
 * Downloads promotional splash and banner images from the server into separate Chinese and English
 * directories, picks which local image to show next, and decides whether splash or banner ads
 * should appear. downloadPromotion takes semicolon-separated specs from the token info and passes
 * them to handleSplashAdvertisement. That method parses each spec into AdvInfo and compares it
 * with the AdvInfo.json stored in the target directory to decide whether to wipe, keep or fetch
 * images. The download callbacks move finished files into the matching directory, where getImages,
 * getSplashPath and getBannerPath later find them. Display checks combine isAdShow, the stored
 * AdvInfo switch and getCurrentAdType, and SPManager holds the rotation state for each kind as MD5
 * hashes joined by "_".
 */
package com.melvidor.gps365.activity.promotion;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.blankj.utilcode.util.ArrayUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.melvidor.gps365.R;
import com.melvidor.gps365.model.TokenInfo;
import com.melvidor.gps365.util.AdDeviceUtils;
import com.melvidor.gps365.util.ChannelHelper;
import com.melvidor.gps365.util.Config;
import com.melvidor.gps365.util.DownloadUtils;
import com.melvidor.gps365.util.PathUtils;
import com.melvidor.gps365.util.SPManager;
import com.melvidor.gps365.util.URLUtils;
import com.melvidor.gps365.util.WebUtils;
import com.melvidor.gps365.util.glide.GlideUitls;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class PromotionHelper {
    /**
     * Log tag shared by the static methods and the nested listeners.
     */
    private static String TAG = PromotionHelper.class.getSimpleName();

    /**
     * Base URL for image downloads in gerUrl and for landing pages in advListener; the spec's dir
     * field is appended directly, so any separator must come from the spec or the base.
     */
    public static final String ADV_URL_HEADER = Config.SERVER_URL;
    /**
     * Separator between MD5 hashes in the stored splash and banner rotation indexes; getSplashPath
     * and getBannerPath split on the same value.
     */
    static final String SPLIT = "_";
    
    private static boolean isChineseSimplified() {
        // Only the language code is checked, so any "zh" locale, whatever its region or script,
        // selects the CN directories, and every other language selects EN.
        String language = Locale.getDefault().getLanguage();
        boolean isChinese = language.equals("zh");
        LogUtils.i(TAG, "语言判断 - Language: " + language + ", isChinese: " + isChinese);
        return isChinese;
    }

    /**
     * Returns false as soon as a file with the URL's file name exists in any of the four promotion
     * directories, not only the target one. CN and EN names differ by the "e" suffix from gerUrl,
     * so one language's files do not block the other's download.
     */
    public static boolean needDownloadPromotion(String url) {
        String[] dirs = new String[]{
                PathUtils.getBannerImagePathCN(),
                PathUtils.getBannerImagePathEN(),
                PathUtils.getSplashImagePathCN(),
                PathUtils.getSplashImagePathEN()};
        for (String dir : dirs) {
            List<File> files = FileUtils.listFilesInDir(dir);
            for (File file : files) {
                if (StringUtils.equals(FileUtils.getFileName(file), URLUtils.getFileNameFromURL(url))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void downloadPromotion(TokenInfo tokenInfo) {
        LogUtils.i(TAG, "downloadPromotion tokenInfo:" + GsonUtils.toJson(tokenInfo));
        // The token info is saved before either gate below, so it is written even when promotions
        // are disabled or the call is throttled.
        FileIOUtils.writeFileFromString(PathUtils.getDownloadDir() + "tokenInfo.txt", GsonUtils.toJson(tokenInfo));

        boolean isShowPromotion = Utils.getApp().getResources().getBoolean(R.bool.isShowPromotion);
        if (!isShowPromotion) {
            LogUtils.i(TAG, "isShowPromotion is not");
            return;
        }

        // Shares the static lastTime with every other isTooFrequent caller; a second call within
        // ten seconds skips all four download passes.
        if (isTooFrequent()) {
            LogUtils.i(TAG, "downloadPromotion isTooFrequent");
            return;
        }

        LogUtils.i(TAG, "downloadPromotion");
        // Directories are created up front so handleSplashAdvertisement can read and write
        // AdvInfo.json in them.
        FileUtils.createOrExistsDir(PathUtils.getPublishImagePath());
        FileUtils.createOrExistsDir(PathUtils.getBannerImagePathCN());
        FileUtils.createOrExistsDir(PathUtils.getBannerImagePathEN());
        FileUtils.createOrExistsDir(PathUtils.getSplashImagePathCN());
        FileUtils.createOrExistsDir(PathUtils.getSplashImagePathEN());
        
        // 分别下载中文和英文的Splash图片
        LogUtils.i(TAG, "开始下载中文Splash图片到: " + PathUtils.getSplashImagePathCN());
        // Splash and banner each get a CN pass and an EN pass over the same spec string; only the
        // target directory and the isChinese flag differ, and the flag changes the URL suffix in
        // gerUrl.
        handleSplashAdvertisement(tokenInfo.getPromotion(), PathUtils.getSplashImagePathCN(), new SplashDownloadListenerCN(), true);
        
        LogUtils.i(TAG, "开始下载英文Splash图片到: " + PathUtils.getSplashImagePathEN());
        handleSplashAdvertisement(tokenInfo.getPromotion(), PathUtils.getSplashImagePathEN(), new SplashDownloadListenerEN(), false);
        
        // 分别下载中文和英文的Banner图片
        LogUtils.i(TAG, "开始下载中文Banner图片到: " + PathUtils.getBannerImagePathCN());
        handleSplashAdvertisement(tokenInfo.getBanner(), PathUtils.getBannerImagePathCN(), new BannerDownloadListenerCN(), true);
        
        LogUtils.i(TAG, "开始下载英文Banner图片到: " + PathUtils.getBannerImagePathEN());
        handleSplashAdvertisement(tokenInfo.getBanner(), PathUtils.getBannerImagePathEN(), new BannerDownloadListenerEN(), false);
    }

    /**
     * Overload that uses the English naming, so generated URLs carry the "e" suffix.
     */
    public static void handleSplashAdvertisement(String promotionParamInfo, String pathDir, DownloadUtils.DownloadCallback downloadListener) {
        handleSplashAdvertisement(promotionParamInfo, pathDir, downloadListener, false);
    }
    
    public static void handleSplashAdvertisement(String promotionParamInfo, String pathDir, DownloadUtils.DownloadCallback downloadListener, boolean isChinese) {
        // A blank or short spec yields null and the method then does nothing, leaving the
        // directory and its AdvInfo.json untouched.
        AdvInfo advInfo = parseAdvInfo(promotionParamInfo);
        if (advInfo != null) {
            String advInfoJson = FileIOUtils.readFile2String(getAdvInfoPath(pathDir));

            if (advInfoJson != null) {
                AdvInfo localAdvInfo = jsonConvertAdvInfo(advInfoJson);
                // Nothing is fetched when the stored version matches and the directory holds
                // exactly count images; the record is rewritten only when the on/off switch
                // changed, so the display checks see the new switch.
                if (isNotNeedGetAdvImage(advInfo, localAdvInfo, pathDir)) {
                    LogUtils.i(TAG, "handleSplashAdvertisement localAdvInfo equals advInfo");
                    if (localAdvInfo.isOpen != advInfo.isOpen)
                        FileIOUtils.writeFileFromString(getAdvInfoPath(pathDir), GsonUtils.toJson(advInfo));
                    return;
                } else if (!isSameVersionAdvInfo(advInfo, localAdvInfo)) {
                    LogUtils.e(TAG, "handleSplashAdvertisement localAdvInfo not equals advInfo");
                    FileUtils.deleteFilesInDir(pathDir);
                }
            }

            int advCount = advInfo.getCount();
            if (advCount > 0) {
                // Images are numbered from 1 to count; a count of 3 yields names ending in 1, 2
                // and 3, and a count of 0 or less requests nothing but still stores the record.
                for (int i = 1; i <= advCount; i++) {
                    String url = gerUrl(advInfo, i, isChinese);
                    LogUtils.i(TAG, "生成URL: " + url + " (isChinese: " + isChinese + ")");
                    if (needDownloadPromotion(url)) {
                        LogUtils.i(TAG, "开始下载图片: " + url);
                        DownloadUtils.downloadImage(url, downloadListener);
                    } else {
                        LogUtils.i(TAG, "图片已存在，跳过下载: " + url);
                    }
                }
            }
            // The record is written whether or not the downloads succeed; a failed download leaves
            // the image count short, so the next pass with the same version requests the missing
            // images again.
            FileIOUtils.writeFileFromString(getAdvInfoPath(pathDir), GsonUtils.toJson(advInfo));
        }
    }

    private static AdvInfo jsonConvertAdvInfo(String json) {
        return GsonUtils.fromJson(json, PromotionHelper.AdvInfo.class);
    }

    private static boolean isNotNeedGetAdvImage(AdvInfo advInfo, AdvInfo localAdvInfo, String pathDir) {
        return isSameVersionAdvInfo(advInfo, localAdvInfo) && isDownloadFullOfImage(advInfo, pathDir);
    }

    private static boolean isDownloadFullOfImage(AdvInfo advInfo, String pathDir) {
        // Counts only files with an image extension, so AdvInfo.json and other files do not affect
        // the comparison.
        return advInfo.count == CollectionUtils.size(getImages(pathDir));
    }

    private static boolean isSameVersionAdvInfo(AdvInfo advInfo, AdvInfo localAdvInfo) {
        // A null local record counts as a different version, which sends handleSplashAdvertisement
        // down the wipe path.
        return localAdvInfo != null && localAdvInfo.version.equals(advInfo.version);
    }

    private static String getAdvInfoPath(String pathDir) {
        // pathDir is concatenated directly, so callers pass directory paths that end with a
        // separator; advListener appends File.separator to the parent path to meet this.
        return pathDir + "AdvInfo.json";
    }

    // 英文图片文件名带 "e" 后缀
    private static String gerUrl(AdvInfo info, int i, boolean isChinese) {
        // For dir "ad/", name "s", format "png" and i 2, Chinese gives ADV_URL_HEADER +
        // "ad/s2.png" and English gives ADV_URL_HEADER + "ad/s2e.png"; no separators are inserted
        // between the parts.
        String languageSuffix = isChinese ? "" : "e";
        return ADV_URL_HEADER + info.dir + info.name + i + languageSuffix + "." + info.format;
    }

    /**
     * 启动页是否需要显示广告
     */
    public static boolean isSkipPromotionPage() {
        // True only when ads are allowed, the current language's splash record is open and that
        // directory holds at least one image; unlike isShowSplash it does not consult the ad type.
        if (!isAdShow())  return false;
        
        AdvInfo splashAdvInfo = getSplashAdvInfo();
        if (splashAdvInfo == null || !splashAdvInfo.isOpen) {
            LogUtils.i(TAG, "isSkipPromotionPage isOpen == false");
            return false;
        }
        String splashImagePath = isChineseSimplified() ? PathUtils.getSplashImagePathCN() : PathUtils.getSplashImagePathEN();
        List<File> images = getImages(splashImagePath);
        return !images.isEmpty();
    }

    static long lastTime;

    public static boolean isTooFrequent() {
        long curTime = System.currentTimeMillis();
        // lastTime starts at 0, so the first call passes; it is updated only when a call passes,
        // so rejected calls do not extend the window. Example: pass at 0 s, reject at 5 s, pass at
        // 10 s.
        if (curTime - lastTime < 10 * 1000) return true;
        lastTime = curTime;
        return false;
    }

    public static void saveSplashIndex(String fileMd5Index) {
        // Appends a hash to the stored index, or starts a new one when the stored value is blank;
        // "a" then "b" gives "a_b". Duplicates are not filtered.
        String md5Index = SPManager.getKeySplashImageIndex();
        if (StringUtils.isTrimEmpty(md5Index)) {
            SPManager.saveSplashImageIndex(fileMd5Index);
        } else {
            SPManager.saveSplashImageIndex(md5Index + SPLIT + fileMd5Index);
        }
    }

    // 获取启动页路径
    public static String getSplashPath() {
        // Rotates through the current language's splash images and returns the first one, in
        // listing order, whose MD5 is not yet in the stored index, recording it. With images A and
        // B the calls return A (index "mA"), then B ("mA_mB"), then A again after a reset.
        boolean isChinese = isChineseSimplified();
        String splashPath = isChinese ? PathUtils.getSplashImagePathCN() : PathUtils.getSplashImagePathEN();
        LogUtils.i(TAG, "获取Splash路径 - isChinese: " + isChinese + ", 路径: " + splashPath);
        
        List<File> images = getImages(splashPath);
        LogUtils.i(TAG, "找到图片文件数量: " + (images != null ? images.size() : 0));

        // An empty string, not null, tells the caller there is no image.
        if (CollectionUtils.isEmpty(images)) return "";

        // String.split on an empty index returns one empty element, so a first run reaches the
        // loop below rather than this branch, and the loop still picks the first image.
        String[] md5Array = SPManager.getKeySplashImageIndex().split(SPLIT);
        File defaultImage = images.get(0);
        if (CollectionUtils.size(md5Array) == 0) {
            saveSplashIndex(EncryptUtils.encryptMD5File2String(defaultImage));
            return defaultImage.getAbsolutePath();
        }

        // Every image is hashed on each call, so the cost grows with the number and size of the
        // files.
        for (int i = 0; i < images.size(); i++) {
            File image = images.get(i);
            String md5 = EncryptUtils.encryptMD5File2String(image);
            if (!ArrayUtils.contains(md5Array, md5)) {
                saveSplashIndex(md5);
                return image.getAbsolutePath();
            }
        }

        // All images have been shown, so the index is cleared and restarted with the first image's
        // hash; the next call then picks the second image.
        SPManager.saveSplashImageIndex("");
        String defaultImageMD5 = EncryptUtils.encryptMD5File2String(defaultImage);
        saveSplashIndex(defaultImageMD5);

        return defaultImage.getAbsolutePath();
    }

    /**
     * Same append rule as saveSplashIndex, but under a separate preference key, so banner rotation
     * runs independently of splash rotation.
     */
    public static void saveBannerIndex(String fileMd5Index) {
        String md5Index = SPManager.getKeyBannerImageIndex();
        if (StringUtils.isTrimEmpty(md5Index)) {
            SPManager.saveBannerImageIndex(fileMd5Index);
        } else {
            SPManager.saveBannerImageIndex(md5Index + SPLIT + fileMd5Index);
        }
    }

    // 获取Banner图片路径
    public static String getBannerPath() {
        // Same rotation as getSplashPath, applied to the banner directory and the banner index,
        // including the reset once every image has been shown.
        boolean isChinese = isChineseSimplified();
        String bannerPath = isChinese ? PathUtils.getBannerImagePathCN() : PathUtils.getBannerImagePathEN();
        LogUtils.i(TAG, "获取Banner路径 - isChinese: " + isChinese + ", 路径: " + bannerPath);
        
        List<File> images = getImages(bannerPath);
        LogUtils.i(TAG, "找到Banner图片文件数量: " + (images != null ? images.size() : 0));

        if (CollectionUtils.isEmpty(images)) return "";

        String[] md5Array = SPManager.getKeyBannerImageIndex().split(SPLIT);
        File defaultImage = images.get(0);
        if (CollectionUtils.size(md5Array) == 0) {
            saveBannerIndex(EncryptUtils.encryptMD5File2String(defaultImage));
            return defaultImage.getAbsolutePath();
        }

        for (int i = 0; i < images.size(); i++) {
            File image = images.get(i);
            String md5 = EncryptUtils.encryptMD5File2String(image);
            if (!ArrayUtils.contains(md5Array, md5)) {
                saveBannerIndex(md5);
                return image.getAbsolutePath();
            }
        }

        SPManager.saveBannerImageIndex("");
        String defaultImageMD5 = EncryptUtils.encryptMD5File2String(defaultImage);
        saveBannerIndex(defaultImageMD5);

        return defaultImage.getAbsolutePath();
    }

    private static List<File> getImages(String path) {
        List<File> files = FileUtils.listFilesInDir(path);
        // The filtered list is what the count check, the rotation and the display checks treat as
        // the set of downloaded images.
        return files.stream().filter(PromotionHelper::isImageType).collect(Collectors.toList());
    }

    private static boolean isImageType(File file) {
        // The extension match is exact and lowercase, so files ending in "PNG" or "JPG" are
        // ignored.
        return FileUtils.getFileExtension(file).equals("png") || FileUtils.getFileExtension(file).equals("jpg")
                || FileUtils.getFileExtension(file).equals("jpeg") || FileUtils.getFileExtension(file).equals("gif")
                || FileUtils.getFileExtension(file).equals("bmp") || FileUtils.getFileExtension(file).equals("webp");
    }

    /**
     * 是否显示Banner广告
     */
    public static boolean isShowBanner() {
        // Ads must be allowed and the current language's banner record must be open before the ad
        // type is considered.
        if (!isAdShow()) return false;

        AdvInfo advInfo = getBannerAdvInfo();

        if (advInfo != null && advInfo.isOpen) {
            AdDeviceUtils.AdType adType = getCurrentAdType();
            if (adType == AdDeviceUtils.AdType.OWN) {
                String bannerImagePath = isChineseSimplified() ? PathUtils.getBannerImagePathCN() : PathUtils.getBannerImagePathEN();
                List<File> files = getImages(bannerImagePath);
    
                // For OWN, the banner shows only when at least one image exists for the current
                // language. Any other type returns true without any local images.
                if (files.size() > 0) {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            Log.e("PromotionHelper", "banner广告未开启");
        }
        return false;
    }

    public static boolean isAdShow() {
        // Ads are suppressed inside China regardless of the channel setting; both checks come from
        // ChannelHelper.
        return !ChannelHelper.isInChina() && ChannelHelper.isAdShow();
    }

    /**
     * 是否展示paid广告
     */
    public static boolean shouldShowAdsPlusAd(TokenInfo tokenInfo) {
        // No paid ads when isAdShow fails or the isShowPromotion resource is false; only after
        // both gates does AdDeviceUtils decide.
        if (!isAdShow()) return false;

        boolean isShowPromotion = Utils.getApp().getResources().getBoolean(R.bool.isShowPromotion);
        if (!isShowPromotion) {
            LogUtils.i(TAG, "isShowPromotion is not");
            return false;
        }

        return AdDeviceUtils.shouldShowPaidAd(tokenInfo);
    }

    /**
     * 是否展示自身广告
     */
    public static boolean shouldShowOwnAd(TokenInfo tokenInfo) {

        if (!isAdShow()) return false;

        boolean isShowPromotion = Utils.getApp().getResources().getBoolean(R.bool.isShowPromotion);
        if (!isShowPromotion) {
            LogUtils.i(TAG, "isShowPromotion is not");
            return false;
        }

        // Same two gates as shouldShowAdsPlusAd before delegating to AdDeviceUtils for the own-ad
        // rule.
        return AdDeviceUtils.shouldShowOwnAd(tokenInfo);
    }

    /**
     * 获取当前应该展示的广告类型
     */
    public static AdDeviceUtils.AdType getCurrentAdType() {
        // Paid wins whenever it applies. OWN is returned only when the paid check fails and the
        // own check passes, and PAID is also the fallback, so this method returns only PAID or
        // OWN.
        TokenInfo tokenInfo = Config.getTokenInfo();
        if (shouldShowAdsPlusAd(tokenInfo)) {
            return AdDeviceUtils.AdType.PAID;
        }
        if (shouldShowOwnAd(tokenInfo)) {
            return AdDeviceUtils.AdType.OWN;
        }
        return AdDeviceUtils.AdType.PAID;
    }

    // 格式: 目录;前缀名;扩展格式;个数;版本号;广告开关(1为开)
    public static AdvInfo parseAdvInfo(String promotionParamInfo) {
        // Fields beyond the sixth are ignored, and fewer than six give null. Count and switch go
        // through Integer.parseInt, which throws NumberFormatException on non-numeric text.
        // "ad/;s;png;3;v2;1" yields count 3, version "v2" and an open switch; any switch value
        // other than 1 means closed.
        if (StringUtils.isTrimEmpty(promotionParamInfo)) return null;
        String[] infos = promotionParamInfo.split(";");
        if (infos.length < 6) return null;
        return new AdvInfo(infos[0], infos[1], infos[2], Integer.parseInt(infos[3]), infos[4], Integer.parseInt(infos[5]) == 1);
    }

    /**
     * 展示广告
     *
     * @param imagePath 图片路径
     */
    public static void showSplashAdv(String imagePath, ImageView iv) {
        // The image is loaded through GlideUitls, and the click handler then links the view to
        // this image's landing page.
        GlideUitls.load(Utils.getApp(), imagePath, iv);
        advListener(imagePath, iv);
    }

    /**
     * 显示banner广告
     */
    public static void showBannerAdv(String imagePath, ImageView iv) {
        advListener(imagePath, iv);
        // The bitmap is decoded on the calling thread and set as the view's background rather than
        // as its image content.
        iv.setBackground(ImageUtils.bitmap2Drawable(ImageUtils.getBitmap(imagePath)));
    }

    private static void advListener(String imagePath, ImageView iv) {
        iv.setOnClickListener(v -> {
            // The landing page comes from the clicked file: the AdvInfo.json in its parent
            // directory supplies dir, and the image's base name becomes the page name, so
            // ".../s2e.png" opens ADV_URL_HEADER + dir + "s2e.html". The record is read at click
            // time.
            File file = FileUtils.getFileByPath(imagePath);
            String advInfoJson = FileIOUtils.readFile2String(getAdvInfoPath(file.getParent() + File.separator));
            AdvInfo advInfo = jsonConvertAdvInfo(advInfoJson);
            if (advInfo != null) {
                String url = ADV_URL_HEADER + advInfo.dir + FileUtils.getFileNameNoExtension(file) + ".html";
                WebUtils.openBrowser(url, Utils.getApp());
            }
        });
    }

    public static AdvInfo getBannerAdvInfo() {
        String bannerImagePath = isChineseSimplified() ? PathUtils.getBannerImagePathCN() : PathUtils.getBannerImagePathEN();
        return getAdvInfo(bannerImagePath);
    }

    public static AdvInfo getSplashAdvInfo() {
        String splashImagePath = isChineseSimplified() ? PathUtils.getSplashImagePathCN() : PathUtils.getSplashImagePathEN();
        return getAdvInfo(splashImagePath);
    }

    /**
     * Returns null when AdvInfo.json is absent or empty, and the display checks treat null as ads
     * off.
     */
    public static AdvInfo getAdvInfo(String pathDir) {
        String json = FileIOUtils.readFile2String(getAdvInfoPath(pathDir));
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return jsonConvertAdvInfo(json);
    }

    /**
     * Parsed promotion spec, also stored as AdvInfo.json through Gson, so the field names serve as
     * the JSON keys; renaming a field leaves it unfilled when records written earlier are read
     * back.
     */
    public static class AdvInfo implements Comparable<AdvInfo> {
        private String dir;
        private String name;
        private String format;
        private int count;
        private String version;
        private boolean isOpen;

        AdvInfo(String dir, String name, String format, int count, String version, boolean isOpen) {
            this.dir = dir;
            this.name = name;
            this.format = format;
            this.count = count;
            this.version = version;
            this.isOpen = isOpen;
        }

        public String getDir() {
            return dir;
        }

        public String getName() {
            return name;
        }

        public String getFormat() {
            return format;
        }

        public int getCount() {
            return count;
        }

        public String getVersion() {
            return version;
        }

        public boolean isOpen() {
            return isOpen;
        }

        @Override
        public String toString() {
            return "AdvInfo{" +
                    "dir='" + dir + '\'' +
                    ", name='" + name + '\'' +
                    ", format='" + format + '\'' +
                    ", count=" + count +
                    ", version='" + version + '\'' +
                    ", isOpen=" + isOpen +
                    '}';
        }

        @Override
        public int compareTo(AdvInfo advInfo) {
            // Returns 1 when all six fields match and 0 otherwise, so it signals equality rather
            // than order; handleSplashAdvertisement compares versions directly instead.
            if (this.dir.equals(advInfo.dir)
                    && this.name.equals(advInfo.name)
                    && this.format.equals(advInfo.format)
                    && this.count == advInfo.count
                    && this.version.equals(advInfo.version)
                    && this.isOpen == advInfo.isOpen)
                return 1;
            return 0;
        }
    }

    /**
     * 是否展示启动页广告：广告开关需打开，自有广告还需图片存在
     */
    public static boolean isShowSplash() {
        // Reads the stored record rather than the server spec, so a switch change takes effect
        // only after a download pass has written AdvInfo.json.
        if (!isAdShow()) return false;

        AdvInfo advInfo = getSplashAdvInfo();

        if (advInfo == null || !advInfo.isOpen) return false;
        
        AdDeviceUtils.AdType type = getCurrentAdType();
        if (type == AdDeviceUtils.AdType.OWN) {
            String splashImagePath = isChineseSimplified() ? PathUtils.getSplashImagePathCN() : PathUtils.getSplashImagePathEN();
            // For own ads the current language's splash directory must contain at least one image;
            // other ad types need none.
            return !CollectionUtils.isEmpty(getImages(splashImagePath));
        } else {
            return true;
        }
    }

    static class SplashDownloadListener implements DownloadUtils.DownloadCallback {
        /**
         * Moves the downloaded file, keeping its name, into the PathUtils.getSplashImagePath()
         * directory and creates that directory first; downloadPromotion itself passes the CN and
         * EN listeners.
         */
        @Override
        public void onSuccess(File file, String url) {
            LogUtils.i(TAG, "SplashDownloadListener onSuccess " + file.getPath() + ";url:" + url);
            String splashImagePath = PathUtils.getSplashImagePath();
            FileUtils.createOrExistsDir(splashImagePath);
            FileUtils.move(file.getAbsolutePath(), splashImagePath + FileUtils.getFileName(file));
        }

        /**
         * Failures are only logged; the image then stays missing, so the count check triggers
         * another request on a later pass with the same version.
         */
        @Override
        public void onFailure(Exception e) {
            LogUtils.i(TAG, "SplashDownloadListener onFailure " + e);
        }
    }

    static class SplashDownloadListenerCN implements DownloadUtils.DownloadCallback {
        /**
         * needDownloadPromotion matches stored file names against the URL's file name, so the name
         * kept here is what lets later passes skip this image.
         */
        @Override
        public void onSuccess(File file, String url) {
            LogUtils.i(TAG, "SplashDownloadListenerCN onSuccess " + file.getPath() + ";url:" + url);
            String splashImagePath = PathUtils.getSplashImagePathCN();
            FileUtils.createOrExistsDir(splashImagePath);
            FileUtils.move(file.getAbsolutePath(), splashImagePath + FileUtils.getFileName(file));
        }

        @Override
        public void onFailure(Exception e) {
            LogUtils.i(TAG, "SplashDownloadListenerCN onFailure " + e);
        }
    }

    static class SplashDownloadListenerEN implements DownloadUtils.DownloadCallback {
        @Override
        public void onSuccess(File file, String url) {
            // Same move as the CN listener but into the EN directory. The target path and the move
            // result are logged, and a failed move leaves the image uncounted for the next pass.
            LogUtils.i(TAG, "SplashDownloadListenerEN onSuccess " + file.getPath() + ";url:" + url);
            String splashImagePath = PathUtils.getSplashImagePathEN();
            LogUtils.i(TAG, "英文Splash目标路径: " + splashImagePath);
            FileUtils.createOrExistsDir(splashImagePath);
            String targetFile = splashImagePath + FileUtils.getFileName(file);
            LogUtils.i(TAG, "移动文件从 " + file.getAbsolutePath() + " 到 " + targetFile);
            boolean moveResult = FileUtils.move(file.getAbsolutePath(), targetFile);
            LogUtils.i(TAG, "文件移动结果: " + moveResult);
        }

        @Override
        public void onFailure(Exception e) {
            LogUtils.i(TAG, "SplashDownloadListenerEN onFailure " + e);
        }
    }

    // Banner下载监听器
    static class BannerDownloadListener implements DownloadUtils.DownloadCallback {
        /**
         * Banner counterpart of SplashDownloadListener; it moves the file into the
         * PathUtils.getBannerImagePath() directory.
         */
        @Override
        public void onSuccess(File file, String url) {
            LogUtils.i(TAG, "BannerDownloadListener onSuccess " + file.getPath() + ";url:" + url);
            String bannerImagePath = PathUtils.getBannerImagePath();
            FileUtils.createOrExistsDir(bannerImagePath);
            FileUtils.move(file.getAbsolutePath(), bannerImagePath + FileUtils.getFileName(file));
        }

        @Override
        public void onFailure(Exception e) {
            LogUtils.i(TAG, "BannerDownloadListener onFailure " + e);
        }
    }

    static class BannerDownloadListenerCN implements DownloadUtils.DownloadCallback {
        /**
         * Fills the directory that getBannerPath and isShowBanner read for "zh" locales.
         */
        @Override
        public void onSuccess(File file, String url) {
            LogUtils.i(TAG, "BannerDownloadListenerCN onSuccess " + file.getPath() + ";url:" + url);
            String bannerImagePath = PathUtils.getBannerImagePathCN();
            FileUtils.createOrExistsDir(bannerImagePath);
            FileUtils.move(file.getAbsolutePath(), bannerImagePath + FileUtils.getFileName(file));
        }

        @Override
        public void onFailure(Exception e) {
            LogUtils.i(TAG, "BannerDownloadListenerCN onFailure " + e);
        }
    }

    static class BannerDownloadListenerEN implements DownloadUtils.DownloadCallback {
        /**
         * Same move as the CN banner listener but into the EN directory, with the target path and
         * the move result logged.
         */
        @Override
        public void onSuccess(File file, String url) {
            LogUtils.i(TAG, "BannerDownloadListenerEN onSuccess " + file.getPath() + ";url:" + url);
            String bannerImagePath = PathUtils.getBannerImagePathEN();
            LogUtils.i(TAG, "英文Banner目标路径: " + bannerImagePath);
            FileUtils.createOrExistsDir(bannerImagePath);
            String targetFile = bannerImagePath + FileUtils.getFileName(file);
            LogUtils.i(TAG, "移动文件从 " + file.getAbsolutePath() + " 到 " + targetFile);
            boolean moveResult = FileUtils.move(file.getAbsolutePath(), targetFile);
            LogUtils.i(TAG, "文件移动结果: " + moveResult);
        }

        /**
         * Only logged; the missing banner is requested again once the count check finds the
         * directory short.
         */
        @Override
        public void onFailure(Exception e) {
            LogUtils.i(TAG, "BannerDownloadListenerEN onFailure " + e);
        }
    }
}
