package app.clean.event;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the screens which entries of one type a clean removed.
 */
public class CleanEvent {

    private final int type;
    private final List<AppInfo> cleanedList;

    public CleanEvent(int type, List<AppInfo> cleanedList) {
        this.type = type;
        this.cleanedList = cleanedList == null ? new ArrayList<AppInfo>() : cleanedList;
    }

    public int getType() {
        return type;
    }

    public List<AppInfo> getCleanedList() {
        return cleanedList;
    }
}
