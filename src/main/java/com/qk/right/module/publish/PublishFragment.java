/*
 * Empty fragment on the MyFragment base that adds no behavior of its own.
 */
package com.qk.right.module.publish;

import com.qk.right.base.MyFragment;

public class PublishFragment extends MyFragment {
}
