package unnamed;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.otto.Bus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import javax.inject.Inject;

/**
 * A base fragment for the screens hosted by a BaseActivity: injected through the activity's graph,
 * registered on the bus while it exists, with its layout inflated and bound.
 */
public abstract class BaseFragment extends Fragment {
    @Inject
    protected Bus bus;
    private Unbinder unbinder;
    /**
     * Cleared with the view, so no result arrives at unbound views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public abstract int getLayoutId();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBaseActivity().inject(this);
        bus.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        bus.unregister(this);
        super.onDestroy();
    }

    private BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    protected void setToolbarTitle(int titleRes) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setTitle(titleRes);
        }
    }

    protected int getColorCompat(int colorRes) {
        return ContextCompat.getColor(requireContext(), colorRes);
    }

    protected void sendSocketRequest(SocketRequest request) {
        getBaseActivity().callSocket(request);
    }

    protected void addSubscription(Disposable disposable) {
        disposables.add(disposable);
    }

    protected void requestLocation(Consumer<Location> callback) {
        getBaseActivity().requestLastLocation(callback);
    }

    protected void openActivity(Class<?> activityClass) {
        startActivity(new Intent(getActivity(), activityClass));
    }

    /**
     * Called by a page at the end of onViewCreated: sets up the host's ad banner for that page.
     */
    protected void onViewsReady() {
        getBaseActivity().setupAdds();
    }
}
