/*
 * Adds up banner ad revenue and show count in a model and keeps it in shared preferences between
 * reports. It sends a tracking event once enough shows have built up. The single instance loads
 * any saved model when it is created. Each addTrackObjToList call adds one show. Each report
 * clears the saved copy and sets the counts back to zero.
 */
package com.zaldetec.juggle.ad.almax.type.banner

import android.text.TextUtils
import com.zaldetec.juggle.ad.almax.base.SeiAdConst
import com.zaldetec.juggle.common.utils.SharedPrefsHelper
import com.zaldetec.juggle.common.utils.StringUtils
import com.zaldetec.juggle.datareport.core.api.GlDataManager
import com.google.gson.Gson
import kotlin.LazyThreadSafetyMode
import org.json.JSONObject

class PBannerTrackHelper private constructor() {
    private val TAG = "PBannerTrackHelper"

    private lateinit var mBannerModel: BannerTrackModel

    // 采用模式：先默认采用3条上报，上报一次后采用10条上报
    private var start_track_num = 3
    private var start_track = 0

    // 上报事件
    var uploadEvents: String = ""

    companion object {
        val instance: PBannerTrackHelper by lazy(mode = LazyThreadSafetyMode.NONE) {
            PBannerTrackHelper()
        }
    }

    init {
        initDataList()
    }

    /**
     * 初始化数据
     */
    private fun initDataList() {
        start_track = 0
        val localJSON = SharedPrefsHelper.instance().getString(
                SeiAdConst.KEY_BANNER_MODEL, "")
        if (TextUtils.isEmpty(localJSON)) { // 本地没有数据时
            initModel()
        } else {
            try {
                // A corrupt or mismatched JSON string falls into the catch, which starts a fresh
                // model and drops the saved counts.
                mBannerModel = Gson().fromJson(localJSON, BannerTrackModel::class.java)
            } catch (e: Exception) {
                initModel()
            }
        }
    }

    /**
     * 创建新的空模型
     */
    private fun initModel() {
        mBannerModel = BannerTrackModel()
    }
    private fun processTrackFromCold(obj: JSONObject) {
        try {
            this.mBannerModel.num++
            this.mBannerModel.revenue += obj.getDouble(SeiAdConst.KEY_REVENUE)
            this.trackAndResetModel()
        } catch (e: Exception) {
            // 冷启动上报失败时忽略
        }
    }

    private fun processTrackFromNormal(obj: JSONObject) {
        mBannerModel.num++
        mBannerModel.revenue += obj.getDouble(SeiAdConst.KEY_REVENUE)
        // Example: start_track_num begins at 3, so the third show makes num 3 and sends a report.
        // The threshold then becomes 10, and shows below it are only saved.
        if (mBannerModel.num == start_track_num || mBannerModel.num > start_track_num) {
            trackAndResetModel()
            start_track_num = 10
        } else {
            addToLocal()
        }
    }

    /**
     * 上报，并重置
     */
    private fun trackAndResetModel() {
        // The saved copy is cleared before the counts are sent, so it no longer holds shows that
        // are already reported.
        removeLocal()
        val obj = JSONObject()
        obj.put(SeiAdConst.KEY_REVENUE, mBannerModel.revenue)
        obj.put(SeiAdConst.KEY_NUM, mBannerModel.num)

        // An empty uploadEvents sends the default banner event to thinking only; any other name
        // goes to both thinking and datatester.
        if (StringUtils.isEqual("", uploadEvents)){
            GlDataManager.thinking.eventTracking(SeiAdConst.KEY_EVENT_BANNER_SHOW, obj)
        }else{
            GlDataManager.thinking.eventTracking(uploadEvents, obj)
            GlDataManager.datatester.eventTracking(uploadEvents, obj)
        }

        mBannerModel.num = 0
        mBannerModel.revenue = 0.0
    }

    fun addToLocal() {
        // The new thread serialises the model when it runs, not when this is called, and nothing
        // is saved while num is zero.
        if (mBannerModel.num > 0) {
            Thread(Runnable {
                SharedPrefsHelper.instance().putString(
                    SeiAdConst.KEY_BANNER_MODEL, Gson().toJson(mBannerModel)
                )
            }, "SpAsyncSaved").start()
        }
    }

    fun addTrackObjToList(obj: JSONObject?) {
        if (obj == null) {
            return
        }
        processTrackFromNormal(obj)
    }

    fun removeLocal() {
        // The next load sees this empty value and starts a new model.
        SharedPrefsHelper.instance().setString(SeiAdConst.KEY_BANNER_MODEL, "")
    }

    //上报广告显示失败
    fun trackBannerShowFail(map: JSONObject){
        GlDataManager.thinking.eventTracking(SeiAdConst.KEY_EVENT_BANNER_SHOW_FAIL, map)
    }
}
