package cn.ixtato.icctv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.entity.NewUserloginInfo;
import cn.ixtato.icctv.entity.NewVoteOption;

import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that parsed and stored data rest on: ParseUtil's mapping and FinalDb's keys. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

	@Test
	public void configEntriesAreNonStaticInnerClassesAndOnlyKnownKeysAreKept() throws Exception {
		Uris.initUris("{\"data\":[{\"title\":\"feedback_url\",\"url\":\"http://cctv.ixtato.cn/api/feedback\"},"
				+ "{\"title\":\"unknown_url\",\"url\":\"http://cctv.ixtato.cn/x\"}]}");
		assertEquals("http://cctv.ixtato.cn/api/feedback", Uris.getUrl("feedback_url"));
		assertNull(Uris.getUrl("unknown_url"));
		assertEquals(2, Uris.getSubUrls().size());
		assertNull(ParseUtil.parseDataToEntity(new JSONObject("{}"), "data", Uris.SubUrl.class));
	}

	@Test
	public void givenIdIsKeptAndZeroIdIsGiven() {
		FinalDb db = MyApplication.app.Db();
		NewVoteOption option = new NewVoteOption();
		option.setId(42);
		option.setSubject("a");
		db.save(option);
		option.setSubject("b");
		db.update(option);
		List<NewVoteOption> found = db.findAllByWhere(NewVoteOption.class, "id=42");
		assertEquals(1, found.size());
		assertEquals("b", found.get(0).getSubject());

		NewUserloginInfo user = new NewUserloginInfo();
		db.save(user);
		db.save(new NewUserloginInfo());
		assertEquals(2, db.findAll(NewUserloginInfo.class).size());
	}
}
