/*
 * Wraps Material's TabLayoutMediator. The constructor only builds it; attach makes it create tabs
 * from the pager's adapter and follow page changes, and detach stops that.
 */
package tab;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Keeps a TabLayout in step with a ViewPager2, through Material's TabLayoutMediator.
 */
public class TabMediator {
    private final TabLayoutMediator mediator;

    /**
     * Callers implement the Material strategy's onConfigureTab to set each tab's text or icon.
     */
    public interface TabConfigurator extends TabLayoutMediator.TabConfigurationStrategy {
    }

    public TabMediator(@NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager, @NonNull TabConfigurator configurator) {
        mediator = new TabLayoutMediator(tabLayout, viewPager, configurator);
    }

    public void attach() {
        mediator.attach();
    }

    public void detach() {
        mediator.detach();
    }
}
