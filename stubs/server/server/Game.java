/* Stand-in for the game server's coreServlet: answers each MsgType with its ktx.pojo.message Res class from a small state kept while it runs. */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import ktx.pojo.domain.AnswerRecord;
import ktx.pojo.domain.ApplyData;
import ktx.pojo.domain.CouponInfo;
import ktx.pojo.domain.LbInfo;
import ktx.pojo.domain.MAchievement;
import ktx.pojo.domain.Matchseason;
import ktx.pojo.domain.NoticeInfo;
import ktx.pojo.domain.PrizeInfo;
import ktx.pojo.domain.PrizeOrder;
import ktx.pojo.domain.RegionInfo;
import ktx.pojo.domain.RuleInfo;
import ktx.pojo.domain.User;
import ktx.pojo.domain.ValueData;
import ktx.pojo.domain.Version;
import ktx.pojo.message.*;

public class Game {
    static final String IMG = "http://images.example/";
    static final int FREE_CHANCES = 3, CHALLENGE_PRICE = 200, LIMITS = 100, PAGE = 10;
    static final String[] COUPON_KINDS = {"新人礼券", "签到奖励券", "闯关奖励券", "活动赠券"};
    /* kind, num, status (0 claimable, 1 claimed, 2 used, 4 expired unclaimed, 5 expired after claiming) of a new user's coupons */
    static final int[][] NEW_COUPONS = {{0, 1, 0}, {1, 2, 0}, {2, 1, 0}, {3, 3, 0}, {0, 1, 1}, {1, 1, 1},
            {2, 2, 2}, {3, 1, 2}, {1, 1, 4}, {2, 2, 4}, {3, 1, 5}, {0, 1, 5}};
    static final String[][] REGIONS = {
            {"广东省", "广州市", "天河区", "越秀区", "深圳市", "南山区", "福田区"},
            {"浙江省", "杭州市", "西湖区", "上城区", "宁波市", "海曙区", "鄞州区"},
            {"江苏省", "南京市", "玄武区", "鼓楼区", "苏州市", "姑苏区", "吴中区"}};

    static class Player {
        User user = new User();
        String token;
        ValueData pros = new ValueData();
        LocalDate signDay, chanceDay;
        int chances;
        Integer best;
        List<CouponInfo> coupons = new ArrayList<>();
        List<PrizeOrder> orders = new ArrayList<>();
    }

    int seq = 1;
    final List<Player> players = new ArrayList<>();
    final Map<String, Player> byOpenid = new HashMap<>(), byToken = new HashMap<>(), memberOrders = new HashMap<>();
    final List<PrizeInfo> prizes = new ArrayList<>();
    final List<RegionInfo> regions = new ArrayList<>();

    Game() {
        String[] rivals = {"成语达人", "小书童", "墨香"};
        int[] scores = {25, 12, 6};
        for (int i = 0; i < rivals.length; i++) {
            Player p = new Player();
            p.user.id = seq++;
            p.user.nickname = rivals[i];
            p.user.avatarurl = IMG + "avatar" + p.user.id + ".png";
            p.best = scores[i];
            players.add(p);
        }
        prize("成语大词典", "精装《成语大词典》一本", 500, 1);
        prize("成语扑克牌", "成语主题扑克牌一副", 300, 1);
        prize("古风书签", "古风书签一套(6枚)", 2, 2);
        prize("文创帆布袋", "成语主题帆布袋一个", 5, 2);
        for (String[] t : REGIONS) {
            int province = region(0, 1, t[0]);
            for (int c = 1; c < t.length; c += 3) {
                int city = region(province, 2, t[c]);
                region(city, 3, t[c + 1]);
                region(city, 3, t[c + 2]);
            }
        }
    }

    String answer(Map<String, String> q, String token) {
        Player p = byToken.get(token);
        if (p == null)
            p = byToken.get(q.get("Token"));
        Object res;
        switch (num(q, "MsgType")) {
            case 9002: res = version(); break;
            case 9003: res = login(q); break;
            case 9008: res = record(p, JSON.parseObject(q.get("answer"), AnswerRecord.class)); break;
            case 9010: res = rules(); break;
            case 9011: res = prizes(p); break;
            case 9012: res = orders(p); break;
            case 9013: res = exchange(p, JSON.parseObject(q.get("data"), ApplyData.class)); break;
            case 9015: res = memberOrder(p); break;
            case 9016: res = memberPaid(p, q.get("billcode")); break;
            case 9017: res = claim(p, num(q, "Cid")); break;
            case 9018: res = coupons(p, num(q, "Id")); break;
            case 9019: res = score(p, num(q, "PNum")); break;
            case 9020: res = ranking(p); break;
            case 9022: res = regions(num(q, "Id"), num(q, "Type")); break;
            case 9023: res = apply(p, num(q, "Type")); break;
            default:
                JSONObject r = new JSONObject();
                r.put("Result", -1);
                res = r;
        }
        return JSON.toJSONString(res);
    }

    Msg_9002_Res version() {
        Msg_9002_Res r = new Msg_9002_Res();
        r.Result = 1;
        r.VersionInfo = new Version();
        r.VersionInfo.code = "1.0.1";
        r.VersionInfo.size = "64KB";
        r.VersionInfo.content = "1.新增挑战赛排行榜\n2.修复已知问题";
        r.VersionInfo.url = "http://static.example/app/idiom-1.0.1.apk";
        r.Lblist = banners();
        return r;
    }

    Msg_9003_Res login(Map<String, String> q) {
        User in = JSON.parseObject(q.get("UserData"), User.class);
        Player p = byOpenid.get(in.openid);
        if (p == null) {
            p = new Player();
            p.user.id = seq++;
            p.user.openid = in.openid;
            p.user.unionid = in.unionid;
            p.user.nickname = in.nickname;
            p.user.avatarurl = in.avatarurl;
            p.user.points = num(q, "Points");
            p.user.createtime = now(0);
            p.token = UUID.randomUUID().toString().replace("-", "");
            for (int[] c : NEW_COUPONS)
                p.coupons.add(coupon(p, c[0], c[1], c[2]));
            players.add(p);
            byOpenid.put(in.openid, p);
            byToken.put(p.token, p);
        }
        p.user.lastlogintime = now(0);
        p.user.SignStatus = LocalDate.now().equals(p.signDay) ? 1 : 0;
        Msg_9003_Res r = new Msg_9003_Res();
        r.Result = 1;
        r.Token = p.token;
        r.UserData = p.user;
        r.Pros = p.pros;
        r.Cnum = chances(p);
        r.Enum = unclaimed(p);
        r.Lblist = banners();
        r.Notice = new NoticeInfo();
        r.Notice.id = 1;
        r.Notice.title = "公告";
        r.Notice.content = "每日签到领金币，挑战赛排行榜每月更新。";
        r.Notice.createtime = now(0);
        r.Content = "登录成功";
        return r;
    }

    Msg_9008_Res record(Player p, AnswerRecord a) {
        Msg_9008_Res r = new Msg_9008_Res();
        r.Type = a.type;
        if (p == null) {
            r.Result = -1;
            r.Content = "请先登录";
            return r;
        }
        if (a.maintype == 0 && LocalDate.now().equals(p.signDay)) {
            r.Result = 2;
            r.Content = "今日已签到";
        } else if (a.status == 2 && p.user.points < a.points) {
            r.Result = 2;
            r.Content = "金币不足";
        } else {
            p.user.points += a.status == 1 ? a.points : a.status == 2 ? -a.points : 0;
            if (a.maintype == 0) {
                p.signDay = LocalDate.now();
                p.user.SignStatus = 1;
            }
            if (a.type == 1 && a.status == 1) {
                if (a.maintype == 1) p.pros.Value01 = Math.max(p.pros.Value01, a.num);
                if (a.maintype == 2) p.pros.Value02 = Math.max(p.pros.Value02, a.num);
                if (a.maintype == 3) p.pros.Value03 = Math.max(p.pros.Value03, a.num);
                if (a.maintype == 4) p.pros.Value04 = Math.max(p.pros.Value04, a.num);
            }
            r.Result = 1;
            r.Content = "操作成功";
        }
        r.Points = p.user.points;
        return r;
    }

    Msg_9010_Res rules() {
        Msg_9010_Res r = new Msg_9010_Res();
        r.Result = 1;
        r.datalist = Arrays.asList(rule(1, "挑战规则"),
                rule(0, "1.每天可免费挑战" + FREE_CHANCES + "次，次数用完后可花费" + CHALLENGE_PRICE + "金币或观看视频再次挑战。"),
                rule(0, "2.每答对一题进入下一关，答错或超时挑战结束，可花费300金币复活。"),
                rule(1, "排名规则"),
                rule(0, "1.每个赛季为一个自然月，按赛季内的最好成绩排名。"),
                rule(0, "2.排行榜显示前" + LIMITS + "名。"));
        return r;
    }

    Msg_9011_Res prizes(Player p) {
        Msg_9011_Res r = new Msg_9011_Res();
        r.Result = 1;
        r.datalist = prizes;
        r.points = p == null ? 0 : p.user.points;
        r.coupons = p == null ? 0 : p.user.couponnum;
        return r;
    }

    Msg_9012_Res orders(Player p) {
        Msg_9012_Res r = new Msg_9012_Res();
        r.Result = p == null ? -1 : 1;
        r.datalist = new ArrayList<>();
        if (p != null) {
            r.datalist.addAll(p.orders);
            Collections.reverse(r.datalist);
        }
        return r;
    }

    Msg_9013_Res exchange(Player p, ApplyData d) {
        Msg_9013_Res r = new Msg_9013_Res();
        if (p == null) {
            r.Result = -1;
            r.Content = "请先登录";
            return r;
        }
        PrizeInfo prize = prizes.stream().filter(i -> i.id == d.pid).findFirst().orElse(null);
        if (prize == null) {
            r.Result = 2;
            r.Content = "奖品不存在";
        } else if ((prize.type1 == 1 ? p.user.points : p.user.couponnum) < prize.price) {
            r.Result = 2;
            r.Content = prize.type1 == 1 ? "金币不足" : "兑换券不足";
        } else {
            if (prize.type1 == 1)
                p.user.points -= prize.price;
            else
                p.user.couponnum -= prize.price;
            PrizeOrder o = new PrizeOrder();
            o.id = seq++;
            o.userid = p.user.id;
            o.pid = prize.id;
            o.name = prize.name;
            o.image = prize.image;
            o.type = prize.type;
            o.type1 = prize.type1;
            o.price = prize.price;
            o.num = 1;
            o.status = 0;
            o.createtime = now(0);
            o.billcode = "P" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + o.id;
            o.contacts = d.contacts;
            o.phone = d.phone;
            o.provincename = d.pname;
            o.cityname = d.cname;
            o.regionname = d.rname;
            o.address = d.address;
            p.orders.add(o);
            r.Result = 1;
            r.Content = "兑换申请已提交";
        }
        r.Points = p.user.points;
        r.Couponnum = p.user.couponnum;
        return r;
    }

    Msg_9015_Res memberOrder(Player p) {
        Msg_9015_Res r = new Msg_9015_Res();
        if (p == null) {
            r.Result = -1;
            return r;
        }
        r.Result = 1;
        r.billcode = "M" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + seq++;
        // Unlike a real WeChat Pay order, nothing here comes from or is signed by WeChat Pay: the
        // prepay id, nonce and sign are random, so the order cannot be paid for real.
        JSONObject pay = new JSONObject(true);
        pay.put("appid", "YOUR_WECHAT_APP_ID");
        pay.put("partnerid", "YOUR_WECHAT_MCH_ID");
        pay.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        pay.put("package", "Sign=WXPay");
        pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.put("sign", UUID.randomUUID().toString().replace("-", "").toUpperCase());
        r.orderinfo = pay.toJSONString();
        memberOrders.put(r.billcode, p);
        return r;
    }

    Msg_9016_Res memberPaid(Player p, String billcode) {
        Msg_9016_Res r = new Msg_9016_Res();
        // Counts the order as paid (1) only when memberOrder issued this bill code to the same
        // player. No payment is looked up, and an unknown code gives 2.
        r.Result = p == null ? -1 : memberOrders.get(billcode) == p ? 1 : 2;
        return r;
    }

    Msg_9017_Res claim(Player p, int cid) {
        Msg_9017_Res r = new Msg_9017_Res();
        if (p == null) {
            r.Result = -1;
            r.content = "请先登录";
            return r;
        }
        CouponInfo c = p.coupons.stream().filter(i -> i.id == cid && i.status == 0).findFirst().orElse(null);
        if (c == null) {
            r.Result = 2;
            r.content = "该兑换券不可领取";
        } else {
            c.status = 1;
            p.user.couponnum += c.num;
            r.Result = 1;
            r.content = "领取成功";
        }
        r.couponstatus = unclaimed(p);
        r.couponnum = p.user.couponnum;
        return r;
    }

    Msg_9018_Res coupons(Player p, int after) {
        Msg_9018_Res r = new Msg_9018_Res();
        r.Result = p == null ? -1 : 1;
        r.datalist = p == null ? new ArrayList<>()
                : p.coupons.stream().filter(c -> c.id > after).limit(PAGE).collect(Collectors.toList());
        return r;
    }

    Msg_9019_Res score(Player p, int pnum) {
        Msg_9019_Res r = new Msg_9019_Res();
        r.limits = LIMITS;
        if (p == null) {
            r.Result = -1;
            return r;
        }
        p.best = p.best == null ? pnum : Math.max(p.best, pnum);
        r.Result = 1;
        r.bestnum = p.best;
        r.ranknum = rank(p);
        return r;
    }

    Msg_9020_Res ranking(Player p) {
        List<Player> ranked = ranked();
        Msg_9020_Res r = new Msg_9020_Res();
        r.Result = 1;
        r.malist = new ArrayList<>();
        for (Player x : ranked.subList(0, Math.min(LIMITS, ranked.size()))) {
            MAchievement m = new MAchievement();
            m.id = x.user.id;
            m.userid = x.user.id;
            m.username = x.user.nickname;
            m.userimg = x.user.avatarurl;
            m.pnum = x.best;
            m.ranknum = r.malist.size() + 1;
            m.type = 1;
            r.malist.add(m);
        }
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        Matchseason s = new Matchseason();
        s.id = 1;
        s.name = "本月挑战赛";
        s.starttime = first.toString();
        s.endtime = first.plusMonths(1).minusDays(1).toString();
        s.times = (int) ChronoUnit.SECONDS.between(LocalDateTime.now(), first.plusMonths(1).atStartOfDay());
        s.limits = LIMITS;
        s.ranknum = p == null ? -1 : rank(p);
        s.user_points = p == null || p.best == null ? 0 : p.best;
        s.helptoken = "";
        s.num = ranked.size();
        s.type = 1;
        s.status = 1;
        r.matchseason = s;
        return r;
    }

    Msg_9022_Res regions(int pid, int type) {
        Msg_9022_Res r = new Msg_9022_Res();
        r.Result = 1;
        r.regionlist = regions.stream().filter(i -> i.pid == pid && i.type == type).collect(Collectors.toCollection(ArrayList::new));
        return r;
    }

    Msg_9023_Res apply(Player p, int type) {
        Msg_9023_Res r = new Msg_9023_Res();
        if (p == null) {
            r.Result = -1;
            r.content = "请先登录";
            return r;
        }
        r.Result = 1;
        r.content = "申请成功";
        if (type == 1 && chances(p) > 0)
            p.chances--;
        else if (type == 2 && p.user.points >= CHALLENGE_PRICE)
            p.user.points -= CHALLENGE_PRICE;
        else if (type != 3) {
            r.Result = 2;
            r.content = type == 1 ? "今日免费挑战次数已用完" : type == 2 ? "金币不足" : "参数错误";
        }
        r.num = chances(p);
        r.points = p.user.points;
        return r;
    }

    List<Player> ranked() {
        return players.stream().filter(x -> x.best != null)
                .sorted(Comparator.comparing((Player x) -> -x.best).thenComparing(x -> x.user.id))
                .collect(Collectors.toList());
    }

    int rank(Player p) {
        int i = ranked().indexOf(p);
        return i < 0 || i >= LIMITS ? -1 : i + 1;
    }

    int chances(Player p) {
        if (!LocalDate.now().equals(p.chanceDay)) {
            p.chanceDay = LocalDate.now();
            p.chances = FREE_CHANCES;
        }
        return p.chances;
    }

    int unclaimed(Player p) {
        return (int) p.coupons.stream().filter(c -> c.status == 0).count();
    }

    CouponInfo coupon(Player p, int kind, int num, int status) {
        CouponInfo c = new CouponInfo();
        c.id = seq++;
        c.userid = p.user.id;
        c.type = kind + 1;
        c.typename = COUPON_KINDS[kind];
        c.num = num;
        c.status = status;
        c.usenum = status == 2 ? num : 0;
        c.createtime = now(-10);
        c.endtime = now(status == 4 ? -3 : 7);
        c.outtime = now(status == 5 ? -3 : 30);
        if (status == 1)
            p.user.couponnum += num;
        return c;
    }

    List<LbInfo> banners() {
        String[] texts = {"每日签到领金币，连续签到奖励更多", "挑战赛每月开赛，冲击排行榜赢好礼"};
        List<LbInfo> list = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            LbInfo b = new LbInfo();
            b.img = IMG + "lb" + (i + 1) + ".png";
            b.content = texts[i];
            b.url = "";
            b.createtime = now(0);
            list.add(b);
        }
        return list;
    }

    void prize(String name, String introduce, int price, int type1) {
        PrizeInfo p = new PrizeInfo();
        p.id = prizes.size() + 1;
        p.type = 1;
        p.name = name;
        p.image = IMG + "prize" + p.id + ".png";
        p.introduce = introduce;
        p.price = price;
        p.type1 = type1;
        p.num = 100;
        p.status = 1;
        prizes.add(p);
    }

    int region(int pid, int type, String name) {
        RegionInfo r = new RegionInfo();
        r.id = regions.size() + 1;
        r.pid = pid;
        r.type = type;
        r.name = name;
        r.status = 1;
        regions.add(r);
        return r.id;
    }

    static RuleInfo rule(int type, String content) {
        RuleInfo r = new RuleInfo();
        r.type = type;
        r.content = content;
        return r;
    }

    static String now(int days) {
        return LocalDateTime.now().plusDays(days).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static int num(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
    }
}
