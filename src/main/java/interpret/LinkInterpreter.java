package interpret;

import android.app.Activity;
import android.content.Context;

import com.prisario.appwall.GiftEntity;

import java.util.List;

import app.gift.select.Selector;
import app.wall.AppWallManager;

/**
 * Finds, among the app wall's gifts, an app not yet installed whose type carries the given flag
 * (the URL screen asks for 32: apps that play protected video), and opens it.
 */
public class LinkInterpreter {
    private static final LinkInterpreter INSTANCE = new LinkInterpreter();

    public static LinkInterpreter getInstance() {
        return INSTANCE;
    }

    public InterpretResult interpret(Context context, final int flag) {
        GiftEntity gift = AppWallManager.getInstance().getGiftDataSource().find(new Selector<GiftEntity>() {
            @Override
            public GiftEntity select(List<GiftEntity> allGifts) {
                for (GiftEntity entity : allGifts) {
                    if ((entity.getType() & flag) != 0 && !entity.isInstalled()) {
                        return entity;
                    }
                }
                return null;
            }
        });
        return new InterpretResult(gift);
    }

    public void open(Activity activity, InterpretResult result) {
        if (result.getGift() != null) {
            AppWallManager.getInstance().showGift(result.getGift());
        }
    }
}
