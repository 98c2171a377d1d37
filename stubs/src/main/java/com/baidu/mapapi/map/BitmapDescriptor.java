// Stand-in for the Baidu Map SDK's BitmapDescriptor: a marker's icon; nothing is drawn.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
