// Stand-in for Umeng social share's RequestType (the share SDK is not on Maven Central): the kind of service asked of
// UMServiceFactory. Plain stand-in written for this app's calls.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
