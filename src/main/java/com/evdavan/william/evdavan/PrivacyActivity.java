/*
 * Shows one of two legal texts on a screen whose toolbar has only a back button, choosing between
 * them by the "tp" string extra of the launching intent. onCreate inflates the layout and then
 * initView wires up the views. For "0", initView loads a long text resource and marks each listed
 * passage found in it with blue, bold-italic, 16dp spans. Any other value shows a second title and
 * an unstyled body. The passage list is rebuilt on each creation and used only locally.
 */
package com.evdavan.william.evdavan;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields; all state lives in the views and in the local list built during initView.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there looks up views
        // in it and would otherwise return null.
        setContentView(R.layout.activity_privacy);
        initView();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar_p);
        // The navigation icon is what receives the click set below; the empty title leaves that
        // icon as the only toolbar content, so the white title color has no visible text to apply
        // to.
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity is the whole back action; no result is set for the caller.
                finish();
            }
        });

        TextView tvBody = findViewById(R.id.tv_body);
        TextView tvTitle = findViewById(R.id.tv_t);
        // Calls equals on the extra, so the launching intent has to carry a "tp" string; only the
        // exact value "0" picks this branch, and "1", empty or any other text falls to the else
        // branch.
        if (getIntent().getStringExtra("tp").equals("0")){
            tvTitle.setText(getString(R.string.yinsishengming));
            // Passages of the privacy text that get highlighted
            List<String> strs=new ArrayList<>();
            // Each passage is matched literally against the resource text, so spacing and
            // punctuation must agree character for character; ys11 and ys13, for example, begin
            // with a space that must also appear in the resource.
            String ys="可以修改个人信息，如登陆账号，密码，手机号码等";
            strs.add(ys);
            String ys1="收集个人信息类型：联网信息、设备信息、位置信息、IMEI/OAID（适用于Android Q以上系统）、IMEI MD5/MEIDMD5、Android ID、VAID、AAID，以及您的MID（适用于MIUI系统）、设备型号、WiFi信息、设备信息（BSSID、SSID）、正在运行中的应用列表信息；目的：设备低额度，离线等告警信息的推送";
            strs.add(ys1);
            String ys2="收集个人信息类型：联网信息、设备信息、位置信息、设备信息（SSID、BSSID、IMEI、Android_ID）、运行中的应用列表信息";
            strs.add(ys2);
            String ys3="收集个人信息类型：获取运行中进程信息，防止恶意软件对支付造成风险";
            strs.add(ys3);
            String ys4="收集个人信息类型：正在运行的应用列表信息、手机存储权限";
            strs.add(ys4);
            String ys5="收集个人信息类型：设备标识（OAID、VAID、AAID、UDID）、设备相关信息（IMEI，Serial Number，IMSI，User ID，Android ID，Google Advertising ID,手机Region设置，设备型号）、使用推送服务的应用信息、网络相关信息（如IP或域名连接结果，当前网络类型）、通知栏状态（如通知栏权限、用户点击行为）";
            strs.add(ys5);
            String ys6="收集个人信息类型：获取正在运行的应用列表信息";
            strs.add(ys6);
            String ys7="收集信息:设备品牌、设备型号、设备时区、设备语言、系统版本、开发者应用名、应用版本号、应用包名、网络类型、UserAgent信息、网络状态、崩溃信息、性能数据、屏幕高宽、屏幕方向、屏幕DPI信息、系统更新时间、开机时间、USB调试模式、运营商、sim卡状态、cpu、应用的进程名称、应用的进程信息、运行状态、磁盘空间、物理内存,设备ID（OAID、GAID）（IMEI 用户授权才收集）;获取信息（并未收集）:传感器信息（例如：重力传感器、加速度传感器、方向传感器、陀螺仪、压力传感器、重力传感器、线性加速度传感器）、掠过手势内容;获取权限:访问互联网、网络状态、手机WiFi状态、安装应用;收集用户信息的用途说明:基于用户设备信息调整广告投放策略,基于用户设备信息提供统计分析服务,基于用户设备信息进行基础的反作弊分析,基于用户设备信息实现广告正常显示与交互功能的实现,通过崩溃信息，以此来优化代码缺陷，最大程度减少App崩溃,通过收集SDK运行过程中性能数据，以优化SDK的性能,统计广告数据，以用于广告主统计投放结果。包括不限于：请求、展示 、点击 、转化等，用于广告流程分析,获取信息只用于功能实现并不会收集与保存信息";
            strs.add(ys7);
            String ys8="收集信息:基站、附近的WIFI、连接的WIFI第三方开发者可以选择是否向本SDK提供如下信息：精确位置信息 设备制造商、品牌、设备型号、操作系统版本、屏幕分辨率、屏幕方向、屏幕DPI、IP地址、时区、网络类型、运营商、加速度传感器 磁力、陀螺仪传感器 磁力、陀螺仪传感器 OAID，IMEI、Android_ID 宿主应用的包名、版本号 宿主应用的进程名称、运行状态、可疑行为如产品交互数据、广告数据（如展示、点击、转化广告数据）如崩溃数据、性能数据;收集用户信息的用途说明:基于用户设备信息进行广告投放与监测归因,通过崩溃信息，以此来优化代码缺陷，最大程度减少App崩溃,通过收集SDK运行过程中性能数据，以优化SDK的性能,统计广告数据，以用于广告主统计投放结果。包括不限于：请求、展示 、点击 、转化等，用于广告主统计投放结果";
            strs.add(ys8);
            String ys9="收集信息:设备品牌、型号、软件系统版本、分辨率、网络信号强度、IP地址、设备语言、传感器信息等基础信息 AndroidID 无线网SSID名称、WiFi路由器MAC地址、设备的MAC地址（如为iOS端，则仅适用于IOS3200以下版本） 设备标识符（如IMEI、OAID、IMSI、ICCID、GAID（仅GMS服务）、MEID、设备序列号build-serial，具体字段因软硬件版本不同而存在差异）应用的进程名称 运行状态 开发者应用名、应用包名、版本号、应用前后台状态 应用列表信息,对广告的展示、点击及转化等交互数据 位置信息 如崩溃数据、性能数据 减少App崩溃、提供稳定可靠的服务 运营商信息、设备时区;收集用户信息的用途说明:广告投放合作、广告归因、反作弊,减少App崩溃、提供稳定可靠的服务,我们可能会对您提供或我们收集的信息进行去标识化地研究、统计分析和预测，用于改善和提升穿山甲平台的服务，为用户营销决策提供产品或技术服务支撑";
            strs.add(ys9);
            String ys10="收集信息:硬件型号、操作系统版本、设备配置、唯一设备标识符、国际移动设备身份码IMEI、SIM卡信息IMSI、iOS系统广告标识符（IDFA)、安卓系统广告标识符（OAID）、Android Id）、设备位置信息（通过GPS、蓝牙或Wi-Fi信号获得的位置信息）等、硬件设备信息、操作系统的版本、最终用户访问服务的日期、时间、时长等、位置信息、应用程序列表信息 网络状态、手机WiFi状态、应用列表、读写外部存储卡、获取运行的任务列表、获取粗略位置; 收集用户信息的用途说明: 保持移动应用网络连接的稳定性，提供稳定连续的推广或消息服务。为了只在判断最终用户设备已连接Wi-Fi的情况下向最终用户推送部分可能耗费最终用户大量设备电量以及移动流量的消息，减少对最终用户设备电量以及移动流量的消耗。 为了根据最终用户设备中各个移动应用的活跃情况优化推广消息服务体验";
            strs.add(ys10);
            String ys11=" 收集信息: 设备品牌、设备型号、软件系统版本、存储信息、运营商信息、设备时区、设备语言、网络信息基等基础信息 IMEI、MEID、OAID、AndroidId、IMSI、ICCID IP地址、MAC地址、GPS位置信息、基站信息、WIFI信息应用安装列表、应用的进程名称、运行状态 传感器信息、sim卡激活信息 访问互联网、网络状态、手机WiFi状态、安装应用 获取设备标识、获取MAC地址; 收集用户信息的用途说明: 广告投放合作、广告归因、反作弊。 ";
            strs.add(ys11);
            String ys12="收集信息:设备ID（OAID、GAID、IDFV、IMEI与IDFA 用户授权才收集）、移动运营商、网络提供商或ISP、网络类型（如WiFi或蜂窝）、IP地址、应用程序标识符、SDK版本、设备类型（例如制造商和型号）、屏幕尺寸、操作系统（例如iOS、Android、Windows、黑莓）、使用的移动浏览器（例如Chrome、Safari、Firefox）、语言设置和时区等 访问互联网、网络状态、手机WiFi状态、安装应用、应用列表、读写外部存储卡、; 收集用户信息的用途说明:广告投放合作、广告归因、反作弊 ";
            strs.add(ys12);
            String ys13=" 收集信息:位置信息：IP地址，国家，时区和区域设置（国家和首选语言），设备广告ID：国际移动设备识别码（IMEI）、安卓ID、OAID、IDFV，移动广告标识符（如苹果IDFA或谷歌广告ID）。注：如您依据本政策第7条限制了您的设备或应用软件获取您的设备广告ID，则我们将不会收集相应的信息，设备信息：设备生产商，设备型号，设备的操作系统信息，设备类型，设备屏幕信息，设备电池信息，设备音量及字体大小，是否为模拟器，设备网络信息，设备硬件信息，限制广告追踪（LAT）状态，手机开机时间，手机用户名摘要，设备存储容量信息，应用信息：Mintegral合作方的应用包名，应用版本和特性，是否为App Store下载，SDK版本，特别说明：针对中国大陆地区的安卓用户，对于下载类广告，会在展示之前判断您是否已安装该广告所推广的产品，如已安装，我们将不会展示该广告（我们称其为展示过滤），并在下次您的设备请求广告时通知服务端不再返回对应的广告，进而提高用户体验。Mintegral仅在此场景下会将被“展示过滤”的广告的相关信息进行上报，不会收集除此之外的其他已安装应用的信息，使用数据：当您与我们推广的广告发生互动，我们会收集到您与该广告互动的行为，如浏览、点击了该广告的相关信息其他信息：设备事件信息（如系统崩溃，系统活动），时间戳，您提出请求的日期和时间以及来源网址，用户代理; 收集用户信息的用途说明: 广告投放合作、广告归因、反作弊。";
            strs.add(ys13);
            String ys14 = "收集信息:a． 基础信息：协议版本号、平台、包名、操作系统版本、Model 、APP版本号、序列号、手机品牌、运营商、第一次安装时间、上次更新时间、ro.boot.bootloader。b． 设备信息：IMEI、手机MAC地址、AndroidId、电源数量、是否存在SIM卡、指令架构、屏幕高、屏幕宽。c． 环境信息：网络连接类型、USB调试模式、重力感应检测、电量获取、充电状态。d． 行为数据：用户在终端屏幕中点击、拖动的行为数据。; 收集用户信息的用途说明:网易七鱼移动安全仅会出于安全保障的需要以及目的，并通常会在征得您同意的情况下收集和使用您和您用户的信息 ";
            strs.add(ys14);
            // The spans are laid over a builder copy of this text, and indexes taken from the
            // plain string line up with it because the builder starts with identical characters.
            String string = getString(R.string.ys_0);

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(string);
            for (String str :
                    strs) {
                // A passage missing from the text is skipped silently; indexOf finds only its
                // first occurrence, so a passage that appears twice is styled once.
                if (string.indexOf(str)>=0){
                    // Worked example: a passage of 20 characters found at index 100 gives end 120,
                    // so the spans cover indexes 100 to 119, since setSpan treats end as
                    // exclusive.
                    int end = (string.indexOf(str))+str.length();
                    //设置颜色
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLUE);
                    // INCLUSIVE_INCLUSIVE would stretch a span over text inserted at either edge;
                    // the builder is not edited afterwards, so the flag has no visible effect
                    // here. Overlapping passages each get their own three spans, which then stack.
                    spannableStringBuilder.setSpan(foregroundColorSpan,string.indexOf(str),end,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),string.indexOf(str),end,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // The true flag makes 16 a density-independent size, so the highlighted
                    // passages keep the same physical size across screen densities rather than
                    // following the user's font scale.
                    spannableStringBuilder.setSpan(new AbsoluteSizeSpan(16,true),string.indexOf(str),end,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
            // Handing the builder to the TextView keeps the spans; setting the plain string
            // instead would drop all highlighting.
            tvBody.setText(spannableStringBuilder);

        }else {
            tvTitle.setText(getString(R.string.zuizhongyonghuhukexi));
            // This branch shows its body as a plain resource string with no spans.
            tvBody.setText(getString(R.string.yhxy_0));
        }
    }

}
