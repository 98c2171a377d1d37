// Stand-in for the Baidu Navi SDK's (old API) LocData: a location fix given to the guidance listener.
package com.baidu.navisdk.model.datastruct;

public class LocData {
}
