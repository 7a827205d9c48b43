package cc.jalnevan.beans2;

/**
 * 新闻
 */
public class News {
    public String description;//描述
	public String url;//地址
	public String title;//标题
	public String keywords;//关键字
	public String update_time;//更新时间
	public String thumbnails;//缩略图
	public String create_time;//创建时间
	public String source;//来源
	public String hits;//点击量
}
