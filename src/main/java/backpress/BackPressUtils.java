/*
 * Routes a back press to fragments that implement BackPressable, from an activity or from a parent
 * fragment's children. Fragments are asked newest first; the first one that reports the press
 * handled stops the search. If none handles it, one back stack entry is popped, and false is
 * returned only when nothing was handled and the stack is empty.
 */
package backpress;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class BackPressUtils {

  public static boolean onBackPressedInChildren(Fragment fragment) {
    return dispatchBackPress(fragment.getChildFragmentManager());
  }

  public static boolean onBackPressedInActivity(FragmentActivity activity) {
    return dispatchBackPress(activity.getSupportFragmentManager());
  }

  /**
   * Only fragments held directly by fm are asked; nested children are reached only when a
   * fragment's own onBackPressed calls onBackPressedInChildren.
   */
  public static boolean dispatchBackPress(FragmentManager fm) {
    List<Fragment> fragments = fm.getFragments();
    if (fragments == null) {
      return false;
    }
    // Walking from the end gives the most recently added fragment the first chance.
    for (int i = fragments.size() - 1; i >= 0; i--) {
      if (dispatchBackPressToFragment(fragments.get(i))) {
        return true;
      }
    }
    //pop stack
    if (fm.getBackStackEntryCount() > 0) {
      // The pop request itself counts as handling the press.
      fm.popBackStack();
      return true;
    }

    return false;
  }

  public static boolean dispatchBackPressToPager(ViewPager viewPager) {
    if (viewPager == null) {
      return false;
    }
    PagerAdapter adapter = viewPager.getAdapter();
    if (adapter == null) {
      return false;
    }
    // Only the fragment at the current page is asked.
    int curItem = viewPager.getCurrentItem();
    Fragment fragment = null;
    if (adapter instanceof FragmentPagerAdapter) {
      fragment = ((FragmentPagerAdapter)adapter).getItem(curItem);
    } else if (adapter instanceof FragmentStatePagerAdapter) {
      fragment = ((FragmentStatePagerAdapter)adapter).getItem(curItem);
    }

    return dispatchBackPressToFragment(fragment);
  }

  public static boolean dispatchBackPressToFragment(Fragment fragment) {
    // A fragment must be visible, have its user-visible hint set and implement BackPressable; one
    // that returns false lets the search move on to the next fragment.
    if (fragment != null && fragment.isVisible() && fragment.getUserVisibleHint() && (fragment
        instanceof BackPressable)) {
      if (((BackPressable)fragment).onBackPressed()) {
        return true;
      }
    }

    return false;
  }
}
