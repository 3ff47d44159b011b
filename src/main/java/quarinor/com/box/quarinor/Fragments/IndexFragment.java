package quarinor.com.box.quarinor.Fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import quarinor.com.box.quarinor.R;

/**
 * Splash screen. After 2 s it swaps itself for BleSelect_Fragment, then replaces that with
 * ConfigFragment. Because that replace is on the back stack, pressing back restores
 * BleSelect_Fragment. The timer stops with the view; if the app is in the background when it ends,
 * the pages still change.
 */
public class IndexFragment extends Fragment {
    private CountDownTimer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        timer = new CountDownTimer(2000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {//onFinish是倒數計時結束的時候呼叫的
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.add(R.id.main_frameLayout, new BleSelect_Fragment());
                ft.remove(IndexFragment.this);
                ft.commitAllowingStateLoss();
                //去設定列表頁面
                getFragmentManager().beginTransaction().replace(R.id.main_frameLayout, new ConfigFragment()).addToBackStack(null).commitAllowingStateLoss();

            }
        }.start();//一定要調start()方法才會開始倒數計時
        return inflater.inflate(R.layout.fragment_index, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timer.cancel();
    }
}
