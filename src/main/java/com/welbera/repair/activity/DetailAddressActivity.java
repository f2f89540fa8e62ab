/*
 * Collects building, unit and house values for an estate, asks the server to register that
 * address, and returns the server's xhid together with the typed values to the caller. The estate
 * code arrives in the xqBranchcode_send extra. Save checks the three fields, then sends one GET
 * with them URL-encoded into the template. Only a response code of 000000 leads to toReturn, which
 * finishes this screen with result code 123.
 */
package com.welbera.repair.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welbera.entry.DetailAddressEntry;
import com.welbera.system.Tmessage;
import com.welbera.ui.R;
import com.welbera.ui.SuperTitleBar;
import com.welbera.util.EmptyUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置详细地址
 */
public class DetailAddressActivity extends Activity {
    private EditText mBuildingText;
    private EditText mUnitText;
    private EditText mHouseText;
    private DetailAddressEntry entry;

    private String textBuilding;
    private String textUnit;
    private String textHouse;
    /**
     * The starter must supply the xqBranchcode_send extra, because getStringExtra returns null
     * when it is absent and String.replace throws NullPointerException on a null replacement.
     */
    private String xqBranchcode = "";

    private String builde = "";
    private String UnitNo = "";
    private String houseNo = "";
    /**
     * Set from a successful response just before toReturn puts it into the result.
     */
    private String xhid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_address_layout);
        SuperTitleBar mTitleBar = new SuperTitleBar(this);
        mTitleBar.setTitle("设置地址");
        mTitleBar.setRightBorderText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });
        xqBranchcode = getIntent().getStringExtra("xqBranchcode_send");
        initView();
    }

    private void initView() {
        mBuildingText = (EditText) findViewById(R.id.detail_onetext);
        mUnitText = (EditText) findViewById(R.id.detail_twotext);
        mHouseText = (EditText) findViewById(R.id.detail_threetext);
    }

    /**
     * Checks the fields in order, so only the first empty one is reported. EmptyUtil decides what
     * counts as empty.
     */
    private void saveData() {
        textBuilding = mBuildingText.getText().toString();
        textUnit = mUnitText.getText().toString();
        textHouse = mHouseText.getText().toString();
        if (EmptyUtil.isEmpty(textBuilding)) {
            Toast.makeText(this, "楼栋/弄不能为空", Toast.LENGTH_SHORT).show();
        } else if (EmptyUtil.isEmpty(textUnit)) {
            Toast.makeText(this, "单元/楼号不能为空", Toast.LENGTH_SHORT).show();
        } else if (EmptyUtil.isEmpty(textHouse)) {
            Toast.makeText(this, "门牌/房号不能为空", Toast.LENGTH_SHORT).show();
        } else {
            HttpUtils http = new HttpUtils();
            // Only the three values the user typed are URL-encoded; the estate code is inserted
            // exactly as received.
            http.send(HttpRequest.HttpMethod.GET, Tmessage.DETAIL_ADDRESS.replace("{xqBranchcode}", xqBranchcode).replace("{builde}", Uri.encode(textBuilding))
                    .replace("{UnitNo}", Uri.encode(textUnit)).replace("{houseNo}", Uri.encode(textHouse)), new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Toast.makeText(DetailAddressActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    try {
                        entry = new DetailAddressEntry();
                        JSONObject jsonObj = new JSONObject(responseInfo.result);
                        // Both code and message must be present. A missing key throws
                        // JSONException, which is only logged, so the user sees no message.
                        String code = jsonObj.getString("code");
                        String message = jsonObj.getString("message");
                        if (code.equals("000000")) {
                            JSONObject datas = jsonObj.getJSONObject("datas");
                            xhid = datas.getString("xhid");
                            entry.setXhid(xhid);
                            toReturn();
                        } else {
                            Toast.makeText(DetailAddressActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        }
    }

    /**
     * 返回
     */
    private void toReturn() {
        Intent it = new Intent(DetailAddressActivity.this, PaymentAddAddress.class);
        it.putExtra("Builde", textBuilding);
        it.putExtra("UnitNo", textUnit);
        it.putExtra("HouseNo", textHouse);
        it.putExtra("xhid", xhid);
        // PaymentAddAddress does not check the result code 123. The extra keys use their own
        // capitalisation, which differs from the URL placeholders.
        setResult(123, it);
        finish();
    }

}
