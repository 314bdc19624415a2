/*
 * Lets the user choose one member-limit option for a room and pay for it. Item clicks leave only
 * the clicked option selected and store its index in posi. The pay button asks for confirmation.
 * It then either sends the user to set a pay password or opens a password dialog, whose input
 * triggers payRoomSize. The request carries the chosen option's amount and size, and a successful
 * reply posts the new size.
 */
package com.sk.weichat.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sk.weichat.R;
import com.sk.weichat.adapter.RoomUserSizeAdapter;
import com.sk.weichat.bean.RoomUserSizeBean;
import com.sk.weichat.bean.Transfer;
import com.sk.weichat.event.RoomSizeEvent;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.me.redpacket.ChangePayPasswordActivity;
import com.sk.weichat.ui.me.redpacket.PayPasswordVerifyDialog;
import com.sk.weichat.util.DialogUitl;
import com.sk.weichat.util.PreferenceUtils;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Bottom sheet listing purchasable member-limit options for a room. setData must be called before
 * the sheet is shown; a sheet the system recreates takes its values and selection back from its
 * saved state. Paying successfully posts a RoomSizeEvent.
 */
public class RoomUserSizeFragment extends BottomSheetDialogFragment {

    /**
     * Options shown in the sheet. Selection flags live on the beans themselves and are changed in
     * place.
     */
    private List<RoomUserSizeBean> list;
    private RoomUserSizeAdapter adapter;
    private String title;
    private TextView titleText;
    private RecyclerView mRecyclerView;
    private ImageView close;
    private TextView payText;
    /**
     * Index of the chosen option. It starts at 0, so paying without clicking an item uses the
     * first option.
     */
    private int posi;
    private String roomId;
    /**
     * Comes from setData. On recreation a new instance is built, because the caller's instance is
     * not saved.
     */
    private CoreManager coreManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No-frame style with a custom bottom-sheet theme.
        setStyle(STYLE_NO_FRAME, R.style.CustomBottomSheetDialogTheme);
        if (savedInstanceState != null) {
            // Restores state through the same setData path used by callers. posi is restored
            // separately so the previous choice is still the one paid for.
            setData(new CoreManager(getContext()), savedInstanceState.getString("title"), (List<RoomUserSizeBean>) savedInstanceState.getSerializable("list"), savedInstanceState.getString("roomId"));
            posi = savedInstanceState.getInt("posi");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        // Copied into an ArrayList because putSerializable needs a Serializable list. The beans
        // must be serializable too for saving to work.
        outState.putSerializable("list", new ArrayList<>(list));
        outState.putString("roomId", roomId);
        outState.putInt("posi", posi);
    }

    public void setData(CoreManager coreManager, String title, List<RoomUserSizeBean> list, String roomId) {
        this.coreManager = coreManager;
        this.title = title;
        this.roomId = roomId;
        this.list = list;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside the sheet closes it.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // A dim amount of 0 leaves the content behind the sheet undimmed.
        window.getAttributes().dimAmount = 0f;
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING); //解决dialogFragment被软键盘顶起
        window.setWindowAnimations(R.style.DialogBottomAnim); //添加动画
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_user_size, container, false);
        // The sheet is two thirds of the screen height. For example, a 1920-pixel screen gives
        // 1280 pixels.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (getScreenHeight(getActivity()) * 2) / 3));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mRecyclerView = view.findViewById(R.id.rv_room_size);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        titleText = view.findViewById(R.id.tv_room_size_title);
        close = view.findViewById(R.id.iv_room_close);
        payText = view.findViewById(R.id.tv_room_size);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        payText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pay();
            }
        });

        // Runs after the views are found, because initData writes to titleText and mRecyclerView.
        initData();
    }


    private void initData() {
        titleText.setText(title);
        adapter = new RoomUserSizeAdapter(list);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clicking the already selected option does nothing, so no redraw happens.
                if (list.get(position).isSelect()) {
                    return;
                }
                // Clears every flag before setting the clicked one. The previously selected row is
                // not tracked, which is also why the whole list is redrawn.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelect(false);
                }
                list.get(position).setSelect(true);
                posi = position;
                RoomUserSizeFragment.this.adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Wraps the class and the extras into an Intent and starts it.
     */
    public void startActivity(Class<?> clz, Bundle extras) {
        startActivity(new Intent(getContext(), clz).putExtras(extras));
    }

    private void pay() {
        try {
            Double.parseDouble(list.get(posi).getBalances());
        } catch (Exception e) {
        }
        DialogUitl.showSimpleDialog(getContext(), getString(R.string.que_ding_zhi_fu), new DialogUitl.SimpleCallback() {
            @Override
            public void onConfirmClick(Dialog dialog, String text) {
                // The flag is stored per user under "isPayPasswordSet" plus the user id, and
                // defaults to false. Without it the user is sent to set a password, and no payment
                // is made.
                if (!PreferenceUtils.getBoolean(getContext(), "isPayPasswordSet" + coreManager.getSelf().getUserId(), false)) {
                    Intent intent = new Intent(RoomUserSizeFragment.this.getContext(), ChangePayPasswordActivity.class);
                    startActivity(intent);
                } else {
                    showPwd();
                }
            }
        });
    }

    private void showPwd() {
        PayPasswordVerifyDialog inputPayPasswordDialog = new PayPasswordVerifyDialog(getContext());
        inputPayPasswordDialog.setAction(getString(R.string.rp_payment));
        inputPayPasswordDialog.setMoney(list.get(posi).getBalances());
        // Payment starts only once the password has been entered in the dialog.
        inputPayPasswordDialog.setOnInputFinishListener(password -> payRoomSize(password));
        inputPayPasswordDialog.show();
    }

    //    支付增加群人数上限
    private void payRoomSize(String password) {
        // Both callbacks dismiss this progress dialog.
        DialogHelper.showDefaulteMessageProgressDialog(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("money", list.get(posi).getBalances());
        params.put("roomId", roomId);
        params.put("maxUserSize", list.get(posi).getMaxAddUserSize());
        String url = coreManager.getConfig().PAY_ROOM_SIZE;
        // addSecret receives the entered password and the same amount that is sent as money.
        HttpUtils.get().url(url).params(params).addSecret(password, list.get(posi).getBalances()).build().execute(new BaseCallback<Transfer>(Transfer.class) {
            @Override
            public void onResponse(ObjectResult<Transfer> result) {
                DialogHelper.dismissProgressDialog();
                if (result.getResultCode() == 1) {
                    Toast.makeText(getContext(), getString(R.string.success), Toast.LENGTH_SHORT).show();
                    // The chosen option's maxAddUserSize becomes the RoomSizeEvent value. A
                    // non-numeric value would throw NumberFormatException, and the sheet stays
                    // open either way.
                    int num = Integer.parseInt(list.get(posi).getMaxAddUserSize());

                    EventBus.getDefault().post(new RoomSizeEvent(num));
                } else {
                    Toast.makeText(getContext(), result.getResultMsg(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Call call, Exception e) {
                DialogHelper.dismissProgressDialog();
                ToastUtil.showToast(getContext(), getString(R.string.zhi_fu_shi_bai));
            }
        });
    }

    /**
     * Returns the default display's height in pixels, as reported by WindowManager.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
