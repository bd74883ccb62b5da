package com.zenbedor.mod.user;

import com.zenbedor.base.utils.StringUtils;

import java.util.Map;

/** A good the user can buy: VIP or remove-ads. price is in cents. */
public class VipGood {
	public int gid;
	public int score;
	public int price;
	public String name;

	public static VipGood parseGood(Map<String, String> map) {
		VipGood good = new VipGood();
		good.gid = StringUtils.String2Int(map.get("gid"), 0);
		good.score = StringUtils.String2Int(map.get("score"), 0);
		good.price = StringUtils.String2Int(map.get("price"), 0);
		good.name = map.get("name");
		return good;
	}
}
