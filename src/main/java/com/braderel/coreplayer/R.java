package com.braderel.coreplayer;

/* Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class string {
		public static final int PROVIDER_ID=0x7f0a0070;
		public static final int app_name=0x7f0a0086;
		public static final int compileSdkVersion=0x7f0a009d;
		public static final int last_android_commit_hash=0x7f0a00db;
		public static final int last_generic_commit_hash=0x7f0a00dc;
		public static final int ndk_build_version=0x7f0a00f7;
		public static final int vogo_version_name=0x7f0a0148;
	}
}
