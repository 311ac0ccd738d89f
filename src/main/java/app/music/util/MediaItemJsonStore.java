/*
 * Converts MediaItem lists to a JSON array string and back, and reads or replaces UTF-8 text files
 * in the app's internal files directory. toJson and fromJson use the same keys, so a list written
 * by one is read back by the other. The short write and read methods forward to the file methods.
 */
package app.music.util;

import android.content.Context;
import android.os.Environment;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ListUtils;
import util.Logger;

public class MediaItemJsonStore {

    public static String toJson(List<MediaItem> list) {
        // An empty list gives "" rather than "[]"; passing that "" to fromJson makes JSONArray
        // throw, which surfaces there as a RuntimeException.
        if (ListUtils.isEmpty(list)) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for (MediaItem item : list) {
                JSONObject obj = new JSONObject();
                obj.put("local_id", item.getLocalId());
                obj.put("_id", item.getId());
                obj.put("title", item.getTitle());
                obj.put("path", item.getPath());
                obj.put("size", item.getSize());
                obj.put("duration", item.getDuration());
                obj.put("album", item.getAlbum());
                obj.put("albumId", item.getAlbumId());
                obj.put("albumNetPath", item.getAlbumNetPath());
                obj.put("lrcPath", item.getLrcPath());
                obj.put("recentPlayTime", item.getRecentPlayTime());
                obj.put("rememberTime", item.getRememberTime());
                obj.put("dateTaken", item.getDateTaken());
                obj.put("width", item.getWidth());
                obj.put("height", item.getHeight());
                jsonArray.put(obj);
            }
        } catch (Exception e) {
            // A failure part-way is logged, and the items already added are still returned in the
            // array.
            Logger.logError("MediaSafe",e);
        }
        return jsonArray.toString();
    }

    /**
     * Malformed text throws a RuntimeException wrapping the JSONException; missing keys fall back
     * to the defaults below.
     */
    public static List<MediaItem> fromJson(String jsonStr) {
        List<MediaItem> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                MediaItem item = new MediaItem();
                item.setLocalId(obj.optInt("local_id",0));
                item.setId(obj.optInt("_id",0));
                item.setTitle(obj.optString("title", "unknown"));
                item.setPath(obj.optString("path", "unknown"));
                item.setSize(obj.optLong("size", 0));
                item.setDuration(obj.optInt("duration", 0));
                item.setAlbum(obj.optString("album", "unknown"));
                item.setAlbumId(obj.optLong("albumId", 0));
                // With no default given, a missing albumNetPath becomes the empty string.
                item.setAlbumNetPath(obj.optString("albumNetPath"));
                item.setLrcPath(obj.optString("lrcPath", null));
                item.setDateTaken(obj.optLong("dateTaken", 0));
                item.setWidth(obj.optInt("width",0));
                item.setHeight(obj.optInt("height",0));
                item.setRecentPlayTime(obj.optLong("recentPlayTime",0));
                item.setRememberTime(obj.optInt("rememberTime",0));
                // toJson does not store the media type, so every item read back is typed 1.
                item.setMediaType(1);
                list.add(item);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return list;
    }


    public static String readFileText(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        File file = new File(context.getFilesDir(), fileName);
        try (FileInputStream fis = new FileInputStream(file);
             InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
             BufferedReader br = new BufferedReader(isr)) {

            String line;
            while ((line = br.readLine()) != null) {
                // Each line is rejoined with a newline, then trim drops the last newline along
                // with any leading or trailing whitespace of the file.
                sb.append(line).append("\n");
            }
        } catch (Exception e) {
            // A missing or unreadable file is printed and yields whatever was read so far, or ""
            // if nothing was.
            e.printStackTrace();
        }
        return sb.toString().trim();
    }

    /**
     * 写入文本文件（替换内容）
     */
    public static void writeFileText(Context context, String fileName, String content) {
// 1. 检查应用私有目录是否可用
        if (context.getFilesDir() != null) {
            // 2. 获取应用私有目录下的文件
            File file = new File(context.getFilesDir(), fileName);

            // The file lives under the internal files dir.
            try (FileOutputStream fos = new FileOutputStream(file, false)) { // false=覆盖
                // The writer is not among the try resources, so flush is what pushes its buffered
                // characters into fos before fos closes; without it the file could end up empty or
                // cut short.
                OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                osw.write(content);
                osw.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.log("No write permission");
        }
    }

    /** Names the video player uses for its queue cache file. */
    public static void write(Context context, String fileName, String content) {
        writeFileText(context, fileName, content);
    }

    public static String read(Context context, String fileName) {
        return readFileText(context, fileName);
    }
}
