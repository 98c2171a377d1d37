// Stand-in for the WeChat SDK's ConstantsAPI: the command types of requests.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {

    int COMMAND_SENDMESSAGE_TO_WX = 1;

    int COMMAND_GETMESSAGE_FROM_WX = 2;

    int COMMAND_SHOWMESSAGE_FROM_WX = 3;

    int COMMAND_PAY_BY_WX = 4;
}
