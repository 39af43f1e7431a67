// Stand-in for the game's server: its web pages (agreements, red envelope, articles, pay page) and the article texts.
package com.obmemex.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Pages {
    static final class Article {
        int id;
        String type, title, shortTitle, body, isstrong, color;
        long publishTime;
    }

    /** Type 1 notices, type 2 FAQ. */
    static final List<Article> ARTICLES = new ArrayList<>();

    static {
        long day = 86400, t = System.currentTimeMillis() / 1000;
        // Oldest first, so that a newer notice has a higher id.
        add("1", "【活动】累计充值送好礼", "充值活动", "活动期间累计充值满额可领取对应奖励。", "0", "#26E28B", t - 5 * day);
        add("1", "【公告】停服维护通知", "维护通知", "本周四6:00-8:00停服维护，维护后发放补偿钻石x50。", "0", "", t - 3 * day);
        add("1", "【公告】新服「星火燎原」今日开启", "新服开启", "新服今日10:00开启，开服七天狂欢活动同步上线。", "1", "#FA4E4D", t - day);
        String[][] faq = {
                {"忘记密码怎么办？", "在登录页点击“忘记密码”，用绑定的手机号获取验证码即可重置密码。"},
                {"如何绑定手机？", "在用户中心选择“绑定手机”，输入手机号和短信验证码完成绑定。"},
                {"为什么需要实名认证？", "根据相关规定，游戏账号需完成实名认证后方可正常游戏。"},
                {"充值未到账怎么办？", "请耐心等待几分钟；仍未到账请联系客服并提供订单号。"},
                {"礼包码在哪里使用？", "在游戏内设置-兑换码处输入礼包码即可领取。"},
                {"如何修改密码？", "在用户中心选择“修改密码”，输入原密码和新密码。"},
                {"收不到验证码怎么办？", "请确认手机号正确并检查是否被拦截，60秒后可重新获取。"},
                {"游客账号会丢失吗？", "游客账号请尽快绑定手机，以免更换设备后无法找回。"},
                {"如何联系客服？", "在用户中心选择“联系客服”，可通过QQ、微信或电话联系我们。"},
                {"如何解绑手机？", "在用户中心的绑定手机页面，验证原手机号和密码后即可解绑。"},
                {"游戏闪退怎么办？", "请更新到最新版本并清理手机内存后重试。"},
                {"未成年人可以充值吗？", "未成年人充值受防沉迷规则限制，具体以游戏内提示为准。"},
        };
        for (int i = 0; i < faq.length; i++) {
            add("2", faq[i][0], faq[i][0], faq[i][1], i == 0 ? "1" : "0", i == 0 ? "#FA4E4D" : "", t - (10 + i) * day);
        }
    }

    private Pages() {
    }

    private static void add(String type, String title, String shortTitle, String text, String isstrong, String color, long time) {
        Article a = new Article();
        a.id = ARTICLES.size() + 1;
        a.type = type;
        a.title = title;
        a.shortTitle = shortTitle;
        a.body = "<p>" + text + "</p>";
        a.isstrong = isstrong;
        a.color = color;
        a.publishTime = time;
        ARTICLES.add(a);
    }

    /** The page served at path, or null when there is none. */
    static String page(String path, Map<String, String> q) {
        switch (path) {
            case "/reg.html":
                return html("用户服务协议", "<p>欢迎使用本游戏平台服务。注册或登录即表示您同意本协议。</p>"
                        + "<p>1. 您应妥善保管账号和密码，因保管不善造成的损失由您自行承担。</p>"
                        + "<p>2. 您不得利用本服务从事违法违规活动。</p>"
                        + "<p>3. 平台有权在必要时对服务进行调整、中断或终止。</p>");
            case "/privacy.html":
                return html("隐私政策", "<p>我们重视您的个人信息保护。</p>"
                        + "<p>1. 我们会收集设备标识、网络类型等信息，用于账号安全和服务统计。</p>"
                        + "<p>2. 手机号仅用于登录、找回密码和安全验证。</p>"
                        + "<p>3. 实名信息仅用于防沉迷认证，不会用于其他用途。</p>");
            case "/redpacket.html":
                return html("红包活动", "<p>账号 " + esc(q.get("uid")) + " 暂无可领取的红包。</p>");
            case "/article.html":
                for (Article a : ARTICLES) {
                    if (String.valueOf(a.id).equals(q.get("id"))) {
                        return html(a.title, "<p class=\"time\">"
                                + new SimpleDateFormat("yyyy-MM-dd").format(new Date(a.publishTime * 1000)) + "</p>" + a.body);
                    }
                }
                return null;
            default:
                return null;
        }
    }

    /** The cashier page for a new order: the billing stand-in takes no payment, so it stays unpaid. */
    static String payPage(GameServer.Order o) {
        return html("收银台", "<table>"
                + "<tr><td>订单号</td><td id=\"order_id\">" + esc(o.orderId) + "</td></tr>"
                + "<tr><td>游戏订单</td><td>" + esc(o.cpOrderNum) + "</td></tr>"
                + "<tr><td>角色</td><td>" + esc(o.roleName) + " (" + esc(o.serverId) + ")</td></tr>"
                + "<tr><td>金额</td><td>¥" + esc(o.money) + "</td></tr>"
                + "<tr><td>状态</td><td id=\"status\">未支付</td></tr>"
                + "</table><p>暂无可用的支付渠道，订单未支付。</p>");
    }

    static String payError(String msg) {
        return html("收银台", "<p class=\"err\">下单失败：" + esc(msg) + "</p>");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px;color:#333}td{padding:4px 12px 4px 0}"
                + ".err{color:#FA4E4D}.time{color:#999}</style>"
                + "</head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
