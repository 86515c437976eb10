/*
 * Fragment controller for the change-password screen. It builds the view from the required company
 * config argument and passes the change click on to the view's request. On success it shows a
 * toast and returns to CarSelectorViewController with the same config. On failure it shows an
 * error toast and stays on the screen.
 */
package in.sollevex.talkingcar.Controllers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import in.sollevex.talkingcar.MainActivity;
import in.sollevex.talkingcar.Models.ConfigModel;
import in.sollevex.talkingcar.Views.ChangePassViewMVC;
import in.sollevex.talkingcar.Views.ChangePassViewMVCImpl;

public class ChangePassViewController extends BaseFragment implements ChangePassViewMVC.ChangePassListener {
    public static final String TAG = "CPViewCont";
    public static final String ARG_COMP_CONFIG = "COMPANY_CONFIG";
    private ChangePassViewMVC mViewMVC;
    private MainActivity mAct;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        mViewMVC = new ChangePassViewMVCImpl(inflater, container);
        Bundle args = this.getArguments();
        mAct = (MainActivity) getActivity();
        // Requires the arguments bundle and its config entry; without the config it throws.
        if (args.containsKey(ARG_COMP_CONFIG)) {
            mViewMVC.setConfig((ConfigModel) args.getParcelable(ARG_COMP_CONFIG));
        } else {
            throw new IllegalStateException("SmsDetailsFragment must be started with SMS message ID argument");
        }
        mViewMVC.setListener(this);
        return mViewMVC.getRootView();
    }

    @Override
    public void onValuesChange(boolean isValid) {

    }

    @Override
    public void onChangeClick() {
        // The view makes the request itself; its result comes back through PassChanged.
        mViewMVC.changePassRequest();
    }

    @Override
    public void PassChanged(boolean status) {
        if (status) {
            Toast.makeText(getActivity(), "Password Changed Successfully", Toast.LENGTH_LONG).show();
            Bundle args = new Bundle(1);
            args.putParcelable(ARG_COMP_CONFIG, mViewMVC.getConfig());
            // The config is passed on so that the car selector's onCreateView finds its required
            // argument.
            mAct.replaceFragment(CarSelectorViewController.class, false, args);
        } else
            Toast.makeText(getActivity(), "Old Password is Incorrect", Toast.LENGTH_LONG).show();
    }
}
