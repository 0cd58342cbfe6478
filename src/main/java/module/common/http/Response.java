/*
 * Groups two enums of constant names, one for response fields and one for result statuses.
 */
package module.common.http;

/**
 *
 * <br/>类描述: 服务器返回数据的错误值
 */
public interface Response
{
    public  static enum STANDARD {
        responseData,result,error,data,message
    }
    public static enum RESPONSE_RESULT {
        success,failed,later,declared,required
    }
}
