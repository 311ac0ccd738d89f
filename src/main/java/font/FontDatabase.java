package font;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisario.photoeditor.entity.FontEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.AppContext;

/**
 * The fonts text stickers can use: the default font first, then the downloaded ones (their
 * folders, remembered in the editor's preferences).
 */
public class FontDatabase {
    private static FontDatabase instance;
    private final SharedPreferences prefs;

    private FontDatabase() {
        prefs = AppContext.getInstance().getContext().getSharedPreferences("editor_fonts", Context.MODE_PRIVATE);
    }

    public static synchronized FontDatabase getInstance() {
        if (instance == null) {
            instance = new FontDatabase();
        }
        return instance;
    }

    public List<FontEntity> getAllFonts() {
        List<FontEntity> fonts = new ArrayList<>();
        fonts.add(new FontEntity("Default", null, null, null, null));
        for (String path : prefs.getAll().keySet()) {
            if (new File(path).exists()) {
                fonts.add(new FontEntity(new File(path).getName(), null, null, null, path));
            }
        }
        return fonts;
    }

    /** Remembers a downloaded font by its unpacked folder. */
    public void insertFont(String path) {
        prefs.edit().putLong(path, System.currentTimeMillis()).apply();
    }
}
