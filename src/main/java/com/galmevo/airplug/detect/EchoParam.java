package com.galmevo.airplug.detect;

/**
 * What EchoDomainDetectHelper sends to one server: echoCount rounds of UDP packets to lowPortCount
 * ports from lowPort and hightPortCount ports from hightPort. The defaults give the 60 packets per
 * address that DetectActivity counts with.
 */
public class EchoParam {
	public String url;
	public int lowPort = 7;
	public int lowPortCount = 3;
	public int hightPort = 10007;
	public int hightPortCount = 3;
	public int echoCount = 10;
}
