package com.netease.nimlib.lucene;

public final class R {
	private R() {
	}
public static final class string {
		
		public static final int app_name=0x7f13002d;
		
		public static final int library_android_database_sqlcipher_author=0x7f130281;
		
		public static final int library_android_database_sqlcipher_authorWebsite=0x7f130282;
		
		public static final int library_android_database_sqlcipher_isOpenSource=0x7f130283;
		
		public static final int library_android_database_sqlcipher_libraryDescription=0x7f130284;
		
		
		public static final int library_android_database_sqlcipher_libraryName=0x7f130285;
		
		
		public static final int library_android_database_sqlcipher_libraryVersion=0x7f130286;
		
		
		public static final int library_android_database_sqlcipher_libraryWebsite=0x7f130287;
		
		
		public static final int library_android_database_sqlcipher_licenseLink=0x7f130288;
		
		
		public static final int library_android_database_sqlcipher_repositoryLink=0x7f130289;
		
		private string() {}
		}

}
