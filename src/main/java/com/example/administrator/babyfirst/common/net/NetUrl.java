/*
 * Absolute endpoint URLs for the server API, one constant per operation, grouped under
 * registration, login, sensors, city, user, version, help and about. Each is a complete literal
 * with the same prefix as Url.path rather than being built from it, so changing the host means
 * editing every constant here as well as Url.path.
 */
package com.example.administrator.babyfirst.common.net;

public class NetUrl {

    public static final String secondRegister="https://app-server.example/api/register/register_two";//第二次注册的接口

    public static final String firstRegister="https://app-server.example/api/register/register";//第一次注册的接口

    public static final String sendMsg="https://app-server.example/api/register/registeredMsg";//发送验证码的接口

    public static final String userLogin="https://app-server.example/api/login/login_2";//用户名登录的生成token的接口

    public static final String resetPassWord="https://app-server.example/api/register/resetting";//重置密码的接口

    public static final String Token="https://app-server.example/api/token/token";//token获取的接口

    public static final String Time="https://app-server.example/api/SensorTimeTnterval/index";//传感器时长

    public static final String Bluetooth="https://app-server.example/api/BluetoothSensor/postdata";//蓝牙数据传送

    public static final String CGQLIST="https://app-server.example/api/UserSensor/sensorList";//传感器列表

    public static final String setCGQ="https://app-server.example/api/UserSensor/update";//增加用户的传感器

    public static final String Thirdparty="https://app-server.example/api/Thirdparty/action";//第三方主登录

    /**
     * The only entry whose operation is chosen through a query-string "service" parameter rather
     * than a path segment, so extra parameters must be appended with "&".
     */
    public static final String wxLogin="https://app-server.example/api/public/?service=Login.userLoginByThird";

    /**
     * Path ends in a "_two" variant, like register_two, beside the BluetoothSensor postdata
     * endpoint.
     */
    public static final String sensorsData= "https://app-server.example/api/Sensor/postdata_two";

    public static final String City="https://app-server.example/api/GetCity/city";//城市


    public static final String getuser="https://app-server.example/api/Get_User/getuser";//用户信息

    public static final String verison="https://app-server.example/api/Version/get_version";//APP版本


    public static final String help="https://app-server.example/api/help/help";//帮助

    public static final String helpClassify="https://app-server.example/api/help/helpclass";//常见问题的类别

    public static final String helpDetail="https://app-server.example/api/help/help_details";//常见问题详情

    public static final String aboutSeat="https://app-server.example/api/about/about";//关于座椅
}
