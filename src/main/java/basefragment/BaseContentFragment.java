/*
 * Abstract subclass of BaseFragment that adds no members of its own.
 */
package basefragment;

import com.obralix.music.ui.base.BaseFragment;

public abstract class BaseContentFragment extends BaseFragment {
}
