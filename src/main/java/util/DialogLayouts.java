package util;

import com.prisario.browser.R;

public final class DialogLayouts {

}
