/*
 * Gathers the app's saved media into sorted item lists: .jpg photos found recursively under the
 * Photo folder and .mp4 videos directly inside the Video folder, with video metadata read through
 * MediaMetadataRetriever. It also builds the fixed effect and glitch catalogues, formats byte
 * counts for display, registers files with the media scanner and opens share intents. Listing
 * videos has a side effect on disk: .mp4 files with no readable duration or no content are
 * deleted. Exceptions are mostly printed and turned into empty, null or -1 results rather than
 * thrown.
 */
package app.util;

import static android.content.Intent.ACTION_SEND;
import static android.content.Intent.ACTION_SEND_MULTIPLE;
import static android.content.Intent.EXTRA_STREAM;
import static android.content.Intent.EXTRA_SUBJECT;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.Toast;

import com.bs.videoeffects.bean.PhotoItem;
import com.bs.videoeffects.bean.VideoItem;
import com.videomaker.effects.glitchvideo.R;

import app.effects.storage.AppPaths;
import app.settings.Setting;
import app.text.StringConcat;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaUtils {

	// allow only letters, digits, underscore, hyphen and space
	public static InputFilter allowedCharsFilter = (source, start, end, dest, dstart, dend) -> {
		// Any one disallowed character rejects the whole inserted span, not only that character,
		// so pasting "ab!c" inserts nothing; isLetterOrDigit is Unicode-aware, so accented and
		// non-Latin letters pass.
		for (int i = start; i < end; i++) {
			if (!Character.isLetterOrDigit(source.charAt(i))
					&& !Character.toString(source.charAt(i)).equals("_")
					&& !Character.toString(source.charAt(i)).equals("-")
					&& !Character.toString(source.charAt(i)).equals(" ")) {
				return "";
			}
		}

		// Returning null accepts the input unchanged
		return null;
	};

	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	// Collect .jpg files in directory recursively
	private static void collectPhotos(File directory, List<PhotoItem> collector) {
		// listFiles returns null for a missing, unreadable or non-directory path, which simply
		// adds nothing; subfolders are walked depth first into the same collector.
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file != null) {
					if (file.isDirectory()) {
						collectPhotos(file, collector);
					} else {
						String path = file.getAbsolutePath();
						// The extension test ignores case, so ".JPG" matches, but ".jpeg" files
						// are not collected.
						if (path.toLowerCase().endsWith(".jpg")) {
							String size = formatFileSize(file.length());
							long modified = file.lastModified();
							String title = stripExtension(file.getName());

							PhotoItem item = new PhotoItem();
							item.setName(title);
							item.setPath(path);
							item.setDate(modified);
							item.setSize(size);
							item.selected = false;

							collector.add(item);
						}
					}
				}
			}
		}
	}

	/**
	 * A null context returns an empty list; otherwise the context is not used, and a missing Photo
	 * folder also yields an empty list.
	 */
	public static List<PhotoItem> loadPhotos(Context context) {
		if (context == null) {
			return new ArrayList<>();
		}

		String savePath = StringConcat.concat(new StringBuilder(), AppPaths.basePath, "/GlitchVideoEffects/Photo/");
		File photoDir = new File(savePath);
		List<PhotoItem> photoItems = new ArrayList<>();

		collectPhotos(photoDir, photoItems);

		// Order comes from PhotoItem's own comparison, so the list order changes only if that
		// comparison does.
		Collections.sort(photoItems);

		return photoItems;
	}

	/**
	 * Unlike loadPhotos, only files directly inside the Video folder are read; subfolders are not
	 * walked.
	 */
	public static List<VideoItem> loadVideos(Context context) {
		List<VideoItem> videoItems = new ArrayList<>();
		if (context == null) {
			return videoItems;
		}

		// One retriever is reused for every file and released only after the loop, so it is not
		// freed if the loop itself throws.
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

		String savePath = AppPaths.basePath + "/GlitchVideoEffects/Video/";
		File videoDir = new File(savePath);

		// listFiles is null while the folder does not exist yet (nothing recorded): no videos.
		File[] videoFiles = videoDir.listFiles();
		for (File videoFile : videoFiles != null ? videoFiles : new File[0]) {
			if (videoFile.getAbsolutePath().toLowerCase().endsWith(".mp4")) {
				String path = videoFile.getAbsolutePath();
				String name = stripExtension(videoFile.getName());
				long dateM = videoFile.lastModified();
				String album = "";
				String artist = "";
				long duration = 0;
				// A bad file makes setDataSource throw, and a missing duration makes parseLong
				// throw NumberFormatException; both are RuntimeExceptions, leaving duration 0 so
				// the file falls into the delete branch below.
				try {
					mediaMetadataRetriever.setDataSource(path);
					album = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
					artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
					duration = Long.parseLong(
							mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				} catch (RuntimeException e) {
					e.printStackTrace();

					album = "Unknown";
					artist = "Unknown";
					dateM = 0;
					duration = 0;
				}

				// extractMetadata may return null for album or artist, which isEmpty treats like
				// an empty string, so both end up as "Unknown".
				if (TextUtils.isEmpty(path) || !new File(path).exists()) {
					continue;
				}
				if (TextUtils.isEmpty(name)) {
					name = "Song Unknown";
				}
				if (TextUtils.isEmpty(artist)) {
					artist = "Unknown";
				}
				if (TextUtils.isEmpty(album)) {
					album = "Unknown";
				}
				String fileSize = formatFileSize(videoFile.length());
				// Files failing this test are deleted from disk, not just skipped, so merely
				// listing videos removes, for example, a 0-byte .mp4 or one whose metadata cannot
				// be read.
				if (duration > 0 && videoFile.length() > 0) {
					VideoItem item = new VideoItem(0, name, artist, album, path, duration, "", fileSize, dateM);
					item.selected = false;
					videoItems.add(item);
				} else {
					// Drop files without a readable duration or with no content
					videoFile.delete();
				}
			}
		}

		Collections.sort(videoItems);

		try {
			// release is declared to throw a checked IOException, hence the catch.
			mediaMetadataRetriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return videoItems;
	}

	/**
	 * A null context returns an empty list; the fixed list holds "None" plus E1 to E58, 59 entries
	 * in all, each unselected.
	 */
	public static List<Setting> getEffectItems(Context context) {
		List<Setting> effectItems = new ArrayList<>();
		if (context == null) {
			return effectItems;
		}

		// List position is the only link between a label and its drawable, so inserting or
		// reordering entries shifts the position of every later one.
		effectItems.add(new Setting(R.drawable.e_none_2, "None", false));
		effectItems.add(new Setting(R.drawable.e1, "E1", false));
		effectItems.add(new Setting(R.drawable.e2, "E2", false));
		effectItems.add(new Setting(R.drawable.e3, "E3", false));
		effectItems.add(new Setting(R.drawable.e4, "E4", false));
		effectItems.add(new Setting(R.drawable.e5, "E5", false));
		effectItems.add(new Setting(R.drawable.e6, "E6", false));
		effectItems.add(new Setting(R.drawable.e7, "E7", false));
		effectItems.add(new Setting(R.drawable.e8, "E8", false));
		effectItems.add(new Setting(R.drawable.e9, "E9", false));
		effectItems.add(new Setting(R.drawable.e10, "E10", false));
		effectItems.add(new Setting(R.drawable.e11, "E11", false));
		effectItems.add(new Setting(R.drawable.e12, "E12", false));
		effectItems.add(new Setting(R.drawable.e13, "E13", false));
		effectItems.add(new Setting(R.drawable.e14, "E14", false));
		effectItems.add(new Setting(R.drawable.e15, "E15", false));
		effectItems.add(new Setting(R.drawable.e16, "E16", false));
		effectItems.add(new Setting(R.drawable.e17, "E17", false));
		effectItems.add(new Setting(R.drawable.e18, "E18", false));
		effectItems.add(new Setting(R.drawable.e19, "E19", false));
		effectItems.add(new Setting(R.drawable.e20, "E20", false));
		effectItems.add(new Setting(R.drawable.e21, "E21", false));
		effectItems.add(new Setting(R.drawable.e22, "E22", false));
		effectItems.add(new Setting(R.drawable.e23, "E23", false));
		effectItems.add(new Setting(R.drawable.e24, "E24", false));
		effectItems.add(new Setting(R.drawable.e25, "E25", false));
		effectItems.add(new Setting(R.drawable.e26, "E26", false));
		effectItems.add(new Setting(R.drawable.e27, "E27", false));
		effectItems.add(new Setting(R.drawable.e28, "E28", false));
		effectItems.add(new Setting(R.drawable.e29, "E29", false));
		effectItems.add(new Setting(R.drawable.e30, "E30", false));
		effectItems.add(new Setting(R.drawable.e31, "E31", false));
		effectItems.add(new Setting(R.drawable.e32, "E32", false));
		effectItems.add(new Setting(R.drawable.e33, "E33", false));
		effectItems.add(new Setting(R.drawable.e34, "E34", false));
		effectItems.add(new Setting(R.drawable.e35, "E35", false));
		effectItems.add(new Setting(R.drawable.e36, "E36", false));
		effectItems.add(new Setting(R.drawable.e37, "E37", false));
		effectItems.add(new Setting(R.drawable.e38, "E38", false));
		effectItems.add(new Setting(R.drawable.e39, "E39", false));
		effectItems.add(new Setting(R.drawable.e40, "E40", false));
		effectItems.add(new Setting(R.drawable.e41, "E41", false));
		effectItems.add(new Setting(R.drawable.e42, "E42", false));
		effectItems.add(new Setting(R.drawable.e43, "E43", false));
		effectItems.add(new Setting(R.drawable.e44, "E44", false));
		effectItems.add(new Setting(R.drawable.e45, "E45", false));
		effectItems.add(new Setting(R.drawable.e46, "E46", false));
		effectItems.add(new Setting(R.drawable.e47, "E47", false));
		effectItems.add(new Setting(R.drawable.e48, "E48", false));
		effectItems.add(new Setting(R.drawable.e49, "E49", false));
		effectItems.add(new Setting(R.drawable.e50, "E50", false));
		effectItems.add(new Setting(R.drawable.e51, "E51", false));
		effectItems.add(new Setting(R.drawable.e52, "E52", false));
		effectItems.add(new Setting(R.drawable.e53, "E53", false));
		effectItems.add(new Setting(R.drawable.e54, "E54", false));
		effectItems.add(new Setting(R.drawable.e55, "E55", false));
		effectItems.add(new Setting(R.drawable.e56, "E56", false));
		effectItems.add(new Setting(R.drawable.e57, "E57", false));
		effectItems.add(new Setting(R.drawable.e58, "E58", false));

		return effectItems;
	}

	/**
	 * Same pattern as getEffectItems with "None" plus GH1 to GH55, 56 entries; labels are
	 * sequential while drawable numbers skip and reorder.
	 */
	public static List<Setting> getGlitchItems(Context context) {
		List<Setting> glitchItems = new ArrayList<>();
		if (context == null) {
			return glitchItems;
		}

		glitchItems.add(new Setting(R.drawable.e_none, "None", false));
		// For example GH1 uses g5 and GH5 uses g1, so label numbers do not match drawable numbers.
		glitchItems.add(new Setting(R.drawable.g5, "GH1", false));
		glitchItems.add(new Setting(R.drawable.g55, "GH2", false));
		glitchItems.add(new Setting(R.drawable.g56, "GH3", false));
		glitchItems.add(new Setting(R.drawable.g57, "GH4", false));
		glitchItems.add(new Setting(R.drawable.g1, "GH5", false));
		glitchItems.add(new Setting(R.drawable.g2, "GH6", false));
		glitchItems.add(new Setting(R.drawable.g3, "GH7", false));
		glitchItems.add(new Setting(R.drawable.g4, "GH8", false));
		glitchItems.add(new Setting(R.drawable.g58, "GH9", false));
		glitchItems.add(new Setting(R.drawable.g59, "GH10", false));
		glitchItems.add(new Setting(R.drawable.g60, "GH11", false));
		glitchItems.add(new Setting(R.drawable.g61, "GH12", false));
		glitchItems.add(new Setting(R.drawable.g62, "GH13", false));
		glitchItems.add(new Setting(R.drawable.g6, "GH14", false));
		glitchItems.add(new Setting(R.drawable.g7, "GH15", false));
		glitchItems.add(new Setting(R.drawable.g8, "GH16", false));
		glitchItems.add(new Setting(R.drawable.g9, "GH17", false));
		glitchItems.add(new Setting(R.drawable.g10, "GH18", false));
		glitchItems.add(new Setting(R.drawable.g11, "GH19", false));
		glitchItems.add(new Setting(R.drawable.g12, "GH20", false));
		glitchItems.add(new Setting(R.drawable.g14, "GH21", false));
		glitchItems.add(new Setting(R.drawable.g15, "GH22", false));
		glitchItems.add(new Setting(R.drawable.g16, "GH23", false));
		glitchItems.add(new Setting(R.drawable.g17, "GH24", false));
		glitchItems.add(new Setting(R.drawable.g18, "GH25", false));
		glitchItems.add(new Setting(R.drawable.g19, "GH26", false));
		glitchItems.add(new Setting(R.drawable.g20, "GH27", false));
		glitchItems.add(new Setting(R.drawable.g21, "GH28", false));
		glitchItems.add(new Setting(R.drawable.g22, "GH29", false));
		glitchItems.add(new Setting(R.drawable.g23, "GH30", false));
		glitchItems.add(new Setting(R.drawable.g25, "GH31", false));
		glitchItems.add(new Setting(R.drawable.g27, "GH32", false));
		glitchItems.add(new Setting(R.drawable.g28, "GH33", false));
		glitchItems.add(new Setting(R.drawable.g30, "GH34", false));
		glitchItems.add(new Setting(R.drawable.g31, "GH35", false));
		glitchItems.add(new Setting(R.drawable.g32, "GH36", false));
		glitchItems.add(new Setting(R.drawable.g33, "GH37", false));
		glitchItems.add(new Setting(R.drawable.g34, "GH38", false));
		glitchItems.add(new Setting(R.drawable.g35, "GH39", false));
		glitchItems.add(new Setting(R.drawable.g36, "GH40", false));
		glitchItems.add(new Setting(R.drawable.g38, "GH41", false));
		glitchItems.add(new Setting(R.drawable.g39, "GH42", false));
		glitchItems.add(new Setting(R.drawable.g40, "GH43", false));
		glitchItems.add(new Setting(R.drawable.g41, "GH44", false));
		glitchItems.add(new Setting(R.drawable.g42, "GH45", false));
		glitchItems.add(new Setting(R.drawable.g43, "GH46", false));
		glitchItems.add(new Setting(R.drawable.g44, "GH47", false));
		glitchItems.add(new Setting(R.drawable.g45, "GH48", false));
		glitchItems.add(new Setting(R.drawable.g46, "GH49", false));
		glitchItems.add(new Setting(R.drawable.g47, "GH50", false));
		glitchItems.add(new Setting(R.drawable.g48, "GH51", false));
		glitchItems.add(new Setting(R.drawable.g49, "GH52", false));
		glitchItems.add(new Setting(R.drawable.g52, "GH53", false));
		glitchItems.add(new Setting(R.drawable.g53, "GH54", false));
		glitchItems.add(new Setting(R.drawable.g54, "GH55", false));

		return glitchItems;
	}

	/**
	 * Returns the duration in milliseconds, or -1 when the file or its duration cannot be read; a
	 * null duration makes Integer.valueOf throw, which is caught. The declared IOException comes
	 * from the release calls.
	 */
	public static int getVideoDuration(String filePath) throws IOException {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		int duration = -1;
		try {
			retriever.setDataSource(filePath);
			duration = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			e.printStackTrace();
			retriever.release();
		} finally {
			retriever.release();
		}
		return duration;
	}

	/**
	 * Cuts at the last dot, so "clip.final.mp4" becomes "clip.final" and ".hidden" becomes an
	 * empty string, which callers then replace with "Song Unknown".
	 */
	private static String stripExtension(String fileName) {
		int i = fileName.lastIndexOf(".");
		// With no dot, lastIndexOf gives -1 and substring throws; the catch keeps the name
		// unchanged.
		try {
			fileName = fileName.substring(0, i);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}

	/**
	 * Counts of 1024 bytes or fewer print as "0 KB", since size stays 0; the one-decimal pattern
	 * and separator follow the default locale.
	 */
	public static String formatFileSize(long bytes) {
		DecimalFormat decimalFormat = new DecimalFormat("###.#");
		float size = 0.0F;
		String unit = " KB";
		if (bytes > 1024L) {
			// Integer division runs first, so 1536 bytes gives 1 and prints "1 KB"; 5,000,000
			// bytes gives 4882, then 4882 / 1024 is about 4.77 and prints "4.8 MB".
			size = bytes / 1024L;
			if (size > 1024.0F) {
				size /= 1024.0F;
				if (size > 1024.0F) {
					size /= 1024.0F;
					unit = " GB";
				} else {
					unit = " MB";
				}
			}
		}
		return decimalFormat.format(size) + unit;
	}

	/**
	 * Reads one video the same way loadVideos reads each file, but returns null instead of
	 * deleting when the context is null, the file is missing, or duration or length is not
	 * positive.
	 */
	public static VideoItem loadVideoItem(Context context, String path) throws IOException {
		if (context == null)
			return null;

		File videoFile = new File(path);
		if (!videoFile.exists())
			return null;

		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		VideoItem videoItem = null;

		String name = stripExtension(videoFile.getName());
		long dateM = 0;
		String album = "";
		String artist = "";
		long duration = 0;
		try {
			mediaMetadataRetriever.setDataSource(path);
			album = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
			artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			duration = Long.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (RuntimeException e) {
			e.printStackTrace();

			album = "Unknown";
			artist = "Unknown";
			dateM = 0;
			duration = 0;
		}

		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			mediaMetadataRetriever.release();
			return null;
		}
		if (TextUtils.isEmpty(name)) {
			name = "Song Unknown";
		}
		if (TextUtils.isEmpty(artist)) {
			artist = "Unknown";
		}
		if (TextUtils.isEmpty(album)) {
			album = "Unknown";
		}
		String fileSize = formatFileSize(videoFile.length());
		if (duration > 0 && videoFile.length() > 0) {
			// dateM stays 0 on every path here, whereas loadVideos passes the file's lastModified
			// time.
			videoItem = new VideoItem(0, name, artist, album, path, duration, "", fileSize, dateM);
		}

		mediaMetadataRetriever.release();

		return videoItem;
	}

	/**
	 * Before KitKat the given paths are ignored and a media-mounted broadcast covers all of
	 * external storage; from KitKat on, only the given paths are scanned. Failures are printed,
	 * not thrown.
	 */
	@SuppressLint("ObsoleteSdkInt")
	public static void scanMedia(Context context, String... paths) {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				context.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED",
						Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			} else {
				// A null MIME type array lets the scanner infer each type from the file extension;
				// the callback only logs each path and the uri it received.
				MediaScannerConnection.scanFile(context, paths, null, (path, uri) -> {
					Logger.log("ExternalStorage", "Scanned " + path + ":");
					Logger.log("ExternalStorage", "-> uri=" + uri);
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing for a null uri; failures such as having no app to handle the chooser are
	 * printed, not thrown.
	 */
	public static void shareMedia(Context context, Uri uri, boolean isVideo) {
		if (uri == null) return;

		try {
			Intent intent = new Intent();
			intent.setAction(ACTION_SEND);
			intent.putExtra(EXTRA_SUBJECT, "Here are some files.");
			intent.setType(isVideo ? "video/*" : "image/*");
			intent.putExtra(EXTRA_STREAM, uri);
			context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void shareUris(Context context, Uri... uri) {
		if (uri == null) return;

		try {
			Intent intent = new Intent();
			intent.setAction(ACTION_SEND_MULTIPLE);
			intent.putExtra(EXTRA_SUBJECT, "Here are some files.");
			intent.setType("*/*");

			ArrayList<Uri> fileUris = new ArrayList<>();
			Collections.addAll(fileUris, uri);
			intent.putParcelableArrayListExtra(EXTRA_STREAM, fileUris);
			context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The caller's list is handed to the intent as it is, with the type set by isVideo as in
	 * shareMedia.
	 */
	public static void shareUriList(Context context, ArrayList<Uri> uriArrayList, boolean isVideo) {
		if(uriArrayList == null) return;

		try {
			Intent intent = new Intent();
			intent.setAction(ACTION_SEND_MULTIPLE);
			intent.putExtra(EXTRA_SUBJECT, "Here are some files.");
			intent.setType(isVideo ? "video/*" : "image/*");
			intent.putParcelableArrayListExtra(EXTRA_STREAM, uriArrayList);
			context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other share methods, this one has no try/catch, so a failing startActivity
	 * reaches the caller.
	 */
	public static void shareToInstagram(Context context, File image, String caption) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, caption);
		intent.putExtra(Intent.EXTRA_STREAM, FileUriHelper.getUriForFile(context, image));
		intent.setPackage("com.instagram.android");

		boolean instagramFound = false;

		PackageManager manager = context.getPackageManager();
		int flag = PackageManager.MATCH_DEFAULT_ONLY;
		// Only activities that match with the default category are returned; the first one whose
		// package starts with the Instagram prefix becomes the explicit target class.
		List<ResolveInfo> list = manager.queryIntentActivities(intent, flag);
		for (ResolveInfo info : list) {
			if (info.activityInfo.packageName.startsWith("com.instagram.android")) {
				intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				instagramFound = true;
				break;
			}
		}

		// With no match, a toast is shown and nothing is launched.
		if (instagramFound) {
			context.startActivity(intent);
		} else {
			Toast.makeText(context, context.getString(R.string.canot_find_instagram), Toast.LENGTH_SHORT).show();
		}
	}

}
