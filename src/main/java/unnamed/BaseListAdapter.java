package unnamed;

import android.widget.BaseAdapter;

import com.qk.right.base.MyActivity;

/**
 * Base of the ListView adapters: keeps the page they belong to, used to inflate rows and to open
 * pages from them.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    public MyActivity activity;
}
