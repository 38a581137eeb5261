/*
 * Turns each location fix from the Baidu SDK into an MxLocationPOJO and reports it through the
 * LocationCallback given at construction. A failed fix goes to onLocationError. On success the
 * receiver stops the client through LocationHelper and stores the result in
 * LocationState.location, where buildLocationJson reads it. It then calls onLocationSuccess.
 * Alongside this, a text summary of the raw SDK fields is built in a StringBuffer.
 */
package com.jalmelio.camera.demo.locationlib;

import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.Poi;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收百度定位结果并回调
 */
public class LocationReceiver implements BDLocationListener {
    /**
     * Target of every result. It is set once in the constructor and never null-checked, so a null
     * callback fails on the first fix.
     */
    private LocationCallback callback;

    public LocationReceiver(LocationCallback cb) {
        this.callback = cb;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null fix and the server, criteria and network error types count as failure. Any other
        // type, including ones not listed in the chain below, is treated as a success.
        if ((location == null) || (location.getLocType() == BDLocation.TypeServerError)
                || (location.getLocType() == BDLocation.TypeCriteriaException)
                || (location.getLocType() == BDLocation.TypeNetWorkException)) {
            // Returning here leaves LocationState.location and the client untouched, so any
            // earlier stored fix stays readable.
            callback.onLocationError("");//定位失败
            if (location != null && location.getLocType() == BDLocation.TypeServerError) {
                Toast.makeText(LocationState.context, "", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Only lat, lng, cityCode, addr, name and poi are filled. The other SDK values go only
        // into the text summary.
        MxLocationPOJO mxLocation = new MxLocationPOJO();

        StringBuffer sb = new StringBuffer(256);
        sb.append("time : ");
        sb.append(location.getTime());
        sb.append("\nlocType : ");// 定位类型
        sb.append(location.getLocType());
        sb.append("\nlocType description : ");// *****对应的定位类型说明*****
        sb.append(location.getLocTypeDescription());
        sb.append("\nlatitude : ");// 纬度
        sb.append(location.getLatitude());
        mxLocation.lat = location.getLatitude();

        sb.append("\nlontitude : ");// 经度
        sb.append(location.getLongitude());
        mxLocation.lng = location.getLongitude();

        sb.append("\nradius : ");// 半径
        sb.append(location.getRadius());
        sb.append("\nCountryCode : ");// 国家码
        sb.append(location.getCountryCode());
        sb.append("\nCountry : ");// 国家名称
        sb.append(location.getCountry());
        sb.append("\ncitycode : ");// 城市编码
        sb.append(location.getCityCode());
        mxLocation.cityCode = location.getCityCode();

        sb.append("\ncity : ");// 城市
        sb.append(location.getCity());
        sb.append("\nDistrict : ");// 区
        sb.append(location.getDistrict());
        sb.append("\nStreet : ");// 街道
        sb.append(location.getStreet());
        sb.append("\naddr : ");// 地址信息
        sb.append(location.getAddrStr());
        mxLocation.addr = location.getAddrStr();

        sb.append("\nUserIndoorState: ");// *****返回用户室内外判断结果*****
        sb.append(location.getUserIndoorState());
        sb.append("\nDirection(not all devices have value): ");
        sb.append(location.getDirection());// 方向
        sb.append("\nlocationdescribe: ");// 位置语义化信息
        // name takes the semantic location description, which buildLocationJson later emits under
        // the addr key.
        mxLocation.name = location.getLocationDescribe();
        sb.append(location.getLocationDescribe());
        sb.append("");
        // poi stays null when the SDK list is null or empty. Otherwise each POI becomes an
        // MxPoiInfoPOJO with only its name set, so its coordinates stay 0 and its other strings
        // stay null.
        if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
            List<MxPoiInfoPOJO> list = new ArrayList<>();
            for (int i = 0; i < location.getPoiList().size(); i++) {
                MxPoiInfoPOJO poiInfo = new MxPoiInfoPOJO();
                Poi poi = location.getPoiList().get(i);
                sb.append(poi.getName() + ";");
                poiInfo.name = poi.getName();
                list.add(poiInfo);
            }
            mxLocation.poi = list;
        }
        // These type-specific extras are appended only to the text summary and do not change
        // mxLocation.
        if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
            sb.append("\nspeed : ");
            sb.append(location.getSpeed());// 速度
            sb.append("\nsatellite : ");
            sb.append(location.getSatelliteNumber());// 卫星数目
            sb.append("\nheight : ");
            sb.append(location.getAltitude());// 海拔高度
            sb.append("\ngps status : ");
            sb.append(location.getGpsAccuracyStatus());// *****gps质量判断*****
            sb.append("\ndescribe : ");
            sb.append("");
        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
            if (location.hasAltitude()) {// *****如果有海拔高度*****
                sb.append("\nheight : ");
                sb.append(location.getAltitude());
            }
            sb.append("\noperationers : ");// 运营商信息
            sb.append(location.getOperators());
            sb.append("\ndescribe : ");
            sb.append("网络定位成功");
        } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
            sb.append("\ndescribe : ");
            sb.append("离线定位成功，离线定位结果也是有效的");
        } else if (location.getLocType() == BDLocation.TypeServerError) {
            sb.append("\ndescribe : ");
            sb.append("");
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            sb.append("\ndescribe : ");
            sb.append("网络不同导致定位失败，请检查网络是否通畅");
        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            sb.append("\ndescribe : ");
            sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
        }
        // Stopping first ends the session after one successful fix. Storing the result before the
        // callback lets onLocationSuccess call buildLocationJson and see this fix.
        LocationHelper.stopLocation();
        LocationState.location = mxLocation;
        callback.onLocationSuccess(mxLocation);
    }
}
