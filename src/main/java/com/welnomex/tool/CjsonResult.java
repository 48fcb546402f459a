/*
 * Carries a parsed reply: the status flag or the list of strings.
 */
package com.welnomex.tool;

import java.util.ArrayList;

public class CjsonResult {
	public boolean status;
	public ArrayList<String> List;
}
