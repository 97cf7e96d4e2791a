// Stand-in for Umeng social share's SocializeEntity: what a share listener is told on completion (never here: the
// stand-in shares nothing). Plain stand-in written for this app's calls.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
