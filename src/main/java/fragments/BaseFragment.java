/*
 * Base type that every fragment handed to the host's openFragment must extend.
 */
package fragments;

public class BaseFragment extends androidx.fragment.app.Fragment {
}
