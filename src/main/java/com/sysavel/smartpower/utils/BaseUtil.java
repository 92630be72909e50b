/*
 * Static helpers for an Android UI: validating strings (phone numbers, passwords, names, digit and
 * hex strings), filtering EditText input as it is typed, formatting dates, styling Spannable text,
 * setting compound drawables, hiding the keyboard, dialing and looking up resources. None of the
 * methods keep state. The validators share isNull for blank checks and checkLegalCharacters for
 * per-character rules. inputPasswordCheck and inputNameCheck reuse those rules one character at a
 * time to rebuild the text of an EditText.
 */
package com.sysavel.smartpower.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sysavel.smartpower.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 自定义工具类
 */
public class BaseUtil {
    /**判断输入的是否为手机号码*/
    public static boolean isMobileNumber(String mobiles){
        // Null or blank strings fail before the regex runs.
        if(isNull(mobiles)) return false;

        // The whole string must match: "1", then a second digit of 3, 5 or 8, then a third
        // character limited by the class for that prefix, then exactly 8 digits, 11 characters in
        // all; e.g. "13812345678" passes and the 10-digit "1381234567" fails.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[^1^4,\\D]))\\d{8}");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
    /**判断输入的是否为登录密码*/
    public static boolean isLoginPasswd(String passwd){
        // Length must be 6 to 18 inclusive, counted on the untrimmed string; whitespace-only input
        // is rejected even when it is long enough.
        if(passwd==null || "".equals(passwd.trim())
                || passwd.length()<6 ||passwd.length()>18){
            return false;
        }
        // Each character must then be a digit, an ASCII letter or one of the listed symbols.
        return checkLegalCharacters(passwd,true);
    }
    /**判断输入的是否为昵称或姓名   不包含特殊字符*/
    public static boolean isName(String name){
        // Only the length, 2 to 20 characters, is checked here; isNameLegal adds the character
        // rule.
        if(name==null ||name.length()<2 ||name.length()>20){//两个字最少 20个长度
            return false;
        }
        return true;

    }
    /**判断输入的是否为昵称或姓名   不包含特殊字符*/
    public static boolean isNameLegal(String name){
        if(!isName(name) ){
            return false;
        }
        // Name mode allows digits, ASCII letters and CJK ideographs, but no symbols.
        return checkLegalCharacters(name,false);
    }

    /**检测输入是否包含非法字符*/
    private static boolean checkLegalCharacters(String str,boolean ispaswd) {
        // Each pattern is applied with matches() to a single character, so "[0-9]*" acts as
        // exactly one digit here and the letter pattern as one ASCII letter.
        Pattern num = Pattern.compile("[0-9]*"); //n为自定义字符(纯数字)
        Pattern letter = Pattern.compile("[a-zA-Z]"); //n为自定义字符(纯字母)
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]"); //匹配汉字
        // These symbols are accepted only in password mode, checked with contains on the
        // one-character substring.
        String s="`~!@#$%^&*()-_=+,.;':|><?";
        // Fails on the first character outside the allowed set; an empty string passes.
        for(int i=0;i<str.length();i++){
             String c=str.substring(i,i + 1);
             Matcher mn=num.matcher(c);
            Matcher ms=letter.matcher(c);
             if(ispaswd){
                 if(!mn.matches()&&!ms.matches()&& !s.contains(c)){//是否包含
                    return false;
                 }
             }else{
                 // For names, the CJK range takes the place of the symbol list.
                 Matcher m = p.matcher(c);
                 if(!mn.matches()&&!ms.matches() &&!m.matches() ){//是否包含
                     return false;
                 }
             }
        }

        return true;
    }

    /**
     * 输入框密码检测
     * @param etv
     * @param str
     */
    public static void inputPasswordCheck(EditText etv, Editable str){
        // Rebuilds the text from only the characters that pass the password rule, so illegal typed
        // or pasted characters are dropped without notice; a null Editable leaves the field
        // unchanged.
        if(str!=null){
            StringBuilder bt=new StringBuilder();
            for(int i=0;i<str.length();i++){
                String c= String.valueOf(str.charAt(i));
                if(BaseUtil.checkLegalCharacters(c,true)){
                    bt.append(c);
                }
            }
            etv.setText(bt.toString());
            // setText moves the cursor to the start, so the selection is put back at the end of
            // the filtered text.
            etv.setSelection(bt.length());//光标位置
        }
    }

    /**
     * 输入框姓名检测
     * @param etv
     * @param str
     */
    public static void inputNameCheck(EditText etv, Editable str){
        // Same filtering as inputPasswordCheck but with the name rule; e.g. "ab_1" becomes "ab1".
        if(str!=null){
            StringBuilder bt=new StringBuilder();
            for(int i=0;i<str.length();i++){
                String c= String.valueOf(str.charAt(i));
                if(BaseUtil.checkLegalCharacters(c,false)){
                    bt.append(c);
                }
            }
            etv.setText(bt.toString());
            etv.setSelection(bt.length());//光标位置
        }
    }


    /**将时长格式化为时间+指定日期格式化*/
    public static String formatDate(long longdate, String pattern){

        // longdate is milliseconds since the epoch; it is rendered in the default time zone with
        // the default locale, using a SimpleDateFormat pattern.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        Date data = new Date(longdate);
        return dateFormat.format(data);
    }

    /**判断是否为空*/
    public static boolean isNull(String s){
        // Whitespace-only strings also count as empty.
        if(s==null || "".equals(s.trim()))
            return true;
        return false;
    }

    /**判断字符是否为数字*
      * @param str
      * @return
      */
    public static boolean isNumeric(String str){

        // Blank input returns false, even though the pattern itself would match an empty string.
        if(isNull(str)) return false;

        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }


    /**
     * 字符串是否之在指定范围内
     * @param str
     * @return
     */
    public static boolean charInRange(String str){
        // Accepts only hexadecimal digits, in either case.
        if(isNull(str)) return false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // 48-57 are '0'-'9', 97-102 are 'a'-'f' and 65-70 are 'A'-'F'; e.g. "1aF" passes,
            // while "1g" fails at 'g'.
            if((c<48 || c>57) && (c<97 || c>102) && (c< 65 || c> 70))
                return false;
        }
        return true;
    }

    /**
     * textview 文字 4个方向 图片显示

     * @param context
     * @param tview
     * @param left 图片资源ID  不设置为 为 0  有左有上有右有下
     */
    public static void setTextViewDrawable(Context context,TextView tview
                                , int left,int top,int right,int bottom){

        if(context==null) return;
        // A resource id of 0 or less leaves that side without a drawable.
        Drawable draw=null,draw1 = null,draw2 = null,draw3 =null;
        if(left>0){
            draw=context.getResources().getDrawable(left);
            // setCompoundDrawables uses the bounds already set on each drawable, so each one is
            // first sized to its intrinsic width and height.
            draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
        }
        if(top>0){
            draw1=context.getResources().getDrawable(top);
            draw1.setBounds(0, 0, draw1.getIntrinsicWidth(), draw1.getIntrinsicHeight());
        }
        if(right>0){
            draw2=context.getResources().getDrawable(right);
            draw2.setBounds(0, 0, draw2.getIntrinsicWidth(), draw2.getIntrinsicHeight());
        }
        if(bottom>0){
            draw3=context.getResources().getDrawable(bottom);
            draw3.setBounds(0, 0, draw3.getIntrinsicWidth(), draw3.getIntrinsicHeight());
        }
         tview.setCompoundDrawables(draw, draw1, draw2, draw3);
    }


    /**
     * 获取应用版本号

     * @param context
     * @return 安装的版本号名称
     */
    public static String getVersionName(Context context){
        // "1.0" is also returned when the package lookup throws.
        if(context==null)return "1.0";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi =pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "1.0";
    }

    /**
     * 获取状态栏高度
     * 	反射方式
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context){
        int statusBarHeight =0;
        try {
            // Reads the status bar dimension id from the platform's internal R class by
            // reflection; any failure (class or field missing, access denied) is caught and the
            // method returns 0.
            Class < ? > c = Class.forName("com.android.internal.R$dimen");
            Object obj=c.newInstance();
            // The field value is a resource id, which is then converted to pixels for the current
            // display.
            int i = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }
    /**
     * 获取窗口宽高参数
     * @param context
     * @return
     */
    public static DisplayMetrics getWindowMetrics(Activity context){
        DisplayMetrics dm = new DisplayMetrics();
        // Fills in the metrics of the default display of the activity's window manager, which is
        // why an Activity is needed rather than any Context.
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }


    /**
     * Gives [start, end) the text size size1 and [end, length) the size size2, both in dip because
     * of the true flag; e.g. "12.5V" with start 0 and end 4 shows "12.5" at size1 and "V" at
     * size2. A negative or reversed range returns the text unstyled.
     */
    public static  Spannable formatStringSize(String str,int start,int end,int size1 ,int size2,boolean in ){
        Spannable WordtoSpan = new SpannableString(str);
        if(start<0|end<0|start>end|isNull(str)) return WordtoSpan;
        WordtoSpan.setSpan((new AbsoluteSizeSpan(size1, true)), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        WordtoSpan.setSpan((new AbsoluteSizeSpan(size2, true)), end, str.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return WordtoSpan;
    }

    /**
     * Same split as formatStringSize but with foreground colors: color1 on [start, end), color2
     * from end to the end of the text.
     */
    public static  Spannable formatStringColor(String str,int start,int end,int color1 ,int color2 ){
        Spannable WordtoSpan = new SpannableString(str);
        if(start<0|end<0|start>end|isNull(str)) return WordtoSpan;

        WordtoSpan.setSpan((new ForegroundColorSpan(color1)), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        WordtoSpan.setSpan((new ForegroundColorSpan(color2)), end, str.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return WordtoSpan;
    }


    /**文字1-n 设置颜色值*/
    public static Spannable formatStringColor(String str,int[] colors){
        SpannableStringBuilder WordtoSpan = new SpannableStringBuilder(str);
        if(isNull(str)) return WordtoSpan;
        // Colors only as many characters as there are colors; e.g. "abc" with two colors leaves
        // 'c' in the default color.
        int size=str.length()>colors.length?colors.length:str.length();
        for (int i = 0; i < size; i++) {
            WordtoSpan.setSpan(new ForegroundColorSpan(colors[i]), i, i+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return WordtoSpan;
    }


    /**
     * 关闭键盘
     * @param context
     * @param ed
     */
    public static boolean closeSoftKeyboard(Context context, EditText ed) {
        // Returns whether the input method reported hiding the keyboard; it is false when the
        // context, the field or the input method manager is missing.
        if(context==null || ed==null) return false;
        boolean flag = false;

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null)
            flag = imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
        return flag;
    }


    /**
     * 键盘高度改变监听
     */
    public interface OnSoftKeyboardChangeListener {

        /**
         * Called with the keyboard height and whether the keyboard is showing.
         */
        void onSoftKeyBoardChange(int softKeyboardHeight, boolean visible);

    }
    /**
     * 跳转拨号
     */
    public static void callNumber(Activity context,String str){
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        Intent intent=new Intent(Intent.ACTION_DIAL);
        Uri data =Uri.parse("tel:" + str);
        intent.setData(data);
        context.startActivity(intent);
    }

    /*
     * 获取图片
     */
    public static Drawable getDrawableResByName(Context mcontext, String name) {
        Drawable draw =null;
        Resources res = mcontext.getResources();
        // getIdentifier returns 0 when the app package has no drawable of that name, and the
        // launcher icon is then used instead.
        int resId = res.getIdentifier(name, "drawable", mcontext.getPackageName());
        if (resId > 0) {
            //用getDrawable()方法，获取指定的drawable
            draw = res.getDrawable(resId);
        }else {
            draw = res.getDrawable(R.drawable.ic_launcher);
        }
        return draw;
    }
}
