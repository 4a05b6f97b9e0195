/*
 * Search screen with a text box and two tabs, users and works, each shown as a fragment in a
 * ViewPager. The tab menu drives the pager. On a tab click it changes the hint and reruns the
 * current keyword in that tab's fragment. The keyboard's search action sends the trimmed keyword
 * to whichever fragment is on screen. The clear button and a text watcher keep the clear icon
 * visible only while there is text, and the cancel view records an event and closes the activity.
 */
package com.qk.right.module.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qk.lib.common.adapter.MyFragmentPagerAdapter;
import com.qk.lib.common.base.BaseFragment;
import com.qk.right.R;
import com.qk.right.base.MyActivity;
import com.qk.right.module.me.WorksFragment;
import com.qk.lib.common.view.HorizontalMenuView;
import com.qk.right.view.MyHorizontalMenuView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.EventTracker;
import unnamed.ToastUtil;

public class SearchActivity extends MyActivity {

    public MyHorizontalMenuView tabMenu;
    public ViewPager viewPager;
    public View cancelView;
    public EditText searchEdit;
    public View clearView;

    public UsersFragment usersFragment;
    public WorksFragment worksFragment;

    /**
     * Order matters: index 0 is the users fragment and index 1 the works fragment, and the tab and
     * editor handlers match them by position.
     */
    public List<BaseFragment> fragments = new ArrayList<>();

    @Override
    public void onInitViews() {
        this.tabMenu = (MyHorizontalMenuView) this.findViewById(R.id.tabs);
        this.viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        this.cancelView = this.findViewById(R.id.cancel);
        this.searchEdit = (EditText) this.findViewById(R.id.search_edit);
        this.clearView = this.findViewById(R.id.clear);

        this.usersFragment = UsersFragment.newInstance();
        this.worksFragment = WorksFragment.newInstance(2, 0);
        this.fragments.add(this.usersFragment);
        this.fragments.add(this.worksFragment);
        this.tabMenu.setTabs(Arrays.asList("用户", "作品"), 0xFF333333, 0xFF333333, 16, 16, 0xFF1AC8FF, 0xFF0B97FF, 4, 16);
        this.tabMenu.setViewPager(this.viewPager);
        this.tabMenu.setOnTabClickListener(new HorizontalMenuView.OnTabClickListener() {
            @Override
            public void onTabClick(int pos) {
                viewPager.setCurrentItem(pos);
                // The keyword is trimmed, so whitespace-only text counts as empty and the newly
                // chosen tab is not searched.
                String keyword = searchEdit.getText().toString().trim();
                if (pos == 0) {
                    searchEdit.setHint("请输入昵称关键字");
                    if (!TextUtils.isEmpty(keyword)) {
                        usersFragment.search(keyword);
                    }
                } else if (pos == 1) {
                    searchEdit.setHint("请输入作品关键字");
                    if (!TextUtils.isEmpty(keyword)) {
                        worksFragment.search(keyword);
                    }
                }
            }
        });
        // The pager adapter shows the fragments list, so the list must already hold both fragments
        // in tab order.
        this.viewPager.setAdapter(new MyFragmentPagerAdapter(this.getSupportFragmentManager(), this.fragments));

        this.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordEvent("click_search_cancel");
                finish();
            }
        });
        this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled; any other action returns false, so it is
                // not consumed here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchEdit.getText().toString().trim();
                    EventTracker.recordEvent("click_search_goto");
                    // An empty keyword shows a tab-specific toast and still returns true, so the
                    // action counts as handled without any search.
                    if (TextUtils.isEmpty(keyword)) {
                        if (viewPager.getCurrentItem() == 0) {
                            ToastUtil.show("请输入昵称关键字");
                        } else {
                            ToastUtil.show("请输入作品关键字");
                        }
                        return true;
                    }
                    // Page 0 goes to the users fragment; any other page goes to the works
                    // fragment.
                    if (viewPager.getCurrentItem() == 0) {
                        usersFragment.search(searchEdit.getText().toString().trim());
                    } else {
                        worksFragment.search(searchEdit.getText().toString().trim());
                    }
                    // After a search, the soft keyboard is hidden from the focused view's window.
                    InputMethodManager inputMethodManager = (InputMethodManager) SearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the clear icon's space in the layout while it
                // is hidden.
                clearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        this.clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also triggers afterTextChanged, which hides the icon; the
                // explicit call sets the same state.
                searchEdit.setText("");
                clearView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initLayout(R.layout.activity_search);
    }

}
