/*
 * Builds two URL strings from the site when gtype ends in FU, but always returns an empty string.
 */
package com.api.crawler;

/**
 * Java Crawler
 *
 */
public class CrawlerUtil {
	
	public static String theif_data(String $site, 
			String $uid, // 用户暗号
			String $gtype, // 游戏类型
			String $rtype,
			String $langx, // zh_cn,
			String $page_no) {
		String $base_url = null;
		String $filename = null;
		if ($gtype.endsWith("FU")) { // 期货
			$base_url = $site
					+ "/app/member/FT_future/index.php?rtype=$rtype&uid=$uid&langx=$langx&mtype=3";
			$filename = $site
					+ "/app/member/FT_future/body_var.php?rtype=$rtype&uid=$uid&langx=$langx&mtype=3&page_no=$page_no";

		}

		
		return "";

	}
}
