package android.os;

// Declares the framework Bundle so that IActivityResponse.aidl can pass one.
parcelable Bundle;
