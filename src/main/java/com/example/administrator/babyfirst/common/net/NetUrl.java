package com.example.administrator.babyfirst.common.net;

public class NetUrl {

    public static final String secondRegister="http://app-server.example/api/register/register_two";//第二次注册的接口

    public static final String firstRegister="http://app-server.example/api/register/register";//第一次注册的接口

    public static final String sendMsg="http://app-server.example/api/register/registeredMsg";//发送验证码的接口

    public static final String userLogin="http://app-server.example/api/login/login_2";//用户名登录的生成token的接口

    public static final String resetPassWord="http://app-server.example/api/register/resetting";//重置密码的接口

    public static final String Token="http://app-server.example/api/token/token";//token获取的接口

    public static final String Time="http://app-server.example/api/SensorTimeTnterval/index";//传感器时长

    public static final String Bluetooth="http://app-server.example/api/BluetoothSensor/postdata";//蓝牙数据传送

    public static final String CGQLIST="http://app-server.example/api/UserSensor/sensorList";//传感器列表

    public static final String setCGQ="http://app-server.example/api/UserSensor/update";//增加用户的传感器

    public static final String Thirdparty="http://app-server.example/api/Thirdparty/action";//第三方主登录

    public static final String wxLogin="http://app-server.example/api/public/?service=Login.userLoginByThird";

    public static final String sensorsData= "http://app-server.example/api/Sensor/postdata_two";

    public static final String City="http://app-server.example/api/GetCity/city";//城市


    public static final String getuser="http://app-server.example/api/Get_User/getuser";//用户信息

    public static final String verison="http://app-server.example/api/Version/get_version";//APP版本


    public static final String help="http://app-server.example/api/help/help";//帮助

    public static final String helpClassify="http://app-server.example/api/help/helpclass";//常见问题的类别

    public static final String helpDetail="http://app-server.example/api/help/help_details";//常见问题详情

    public static final String aboutSeat="http://app-server.example/api/about/about";//关于座椅
}
