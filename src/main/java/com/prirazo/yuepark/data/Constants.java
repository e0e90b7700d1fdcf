package com.prirazo.yuepark.data;

/**
 * Fixed lists for the pickers: weekdays (indexes 0-6 go to the server), months and days (the last
 * character is a unit that callers strip), hours, and the plate's province and letter.
 */
public class Constants {
    public static final String[] Date = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    public static final String[] MONTH = {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月",
            "10月", "11月", "12月"};

    public static final String[] DAY = {"1日", "2日", "3日", "4日", "5日", "6日", "7日", "8日", "9日",
            "10日", "11日", "12日", "13日", "14日", "15日", "16日", "17日", "18日", "19日", "20日", "21日",
            "22日", "23日", "24日", "25日", "26日", "27日", "28日", "29日", "30日", "31日"};

    public static final String[] TIME = {"00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00",
            "07:00", "08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00",
            "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"};

    public static final String[] PROVINCES = {"京", "沪", "粤", "津", "渝", "冀", "晋", "蒙", "辽", "吉",
            "黑", "苏", "浙", "皖", "闽", "赣", "鲁", "豫", "鄂", "湘", "桂", "琼", "川", "贵", "云", "藏",
            "陕", "甘", "青", "宁", "新"};

    public static final String[] ABC = {"A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
}
