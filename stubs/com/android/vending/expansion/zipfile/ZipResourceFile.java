// Stand-in for the APK expansion library's ZipResourceFile: the type alone, since the game only declares
// a field of this type and calls none of its members.
package com.android.vending.expansion.zipfile;

public class ZipResourceFile {
}
