/*
 * Declares a package-private MySqliteOpenHelper field and nothing else.
 */
package com.welnomex.tool;


public class MyDataBase {
	
	MySqliteOpenHelper sqliteOpenHelper;
	
}
