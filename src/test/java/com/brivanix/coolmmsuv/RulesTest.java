/*
 * Checks the rules of the shared helpers without a server. It covers how message text with [IMG]
 * tags is split into text and picture names and laid out by ContentView, how entities are decoded,
 * how phone numbers are shortened and checked, and which pictures CombinePic joins.
 */
package com.brivanix.coolmmsuv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivanix.coolmmsuv.bean.KeyWordItem;
import com.brivanix.coolmmsuv.control.CombinePic;
import com.brivanix.coolmmsuv.control.Utils;
import com.brivanix.coolmmsuv.view.ContentView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

public class RulesTest extends AppTest {

	private static KeyWordItem item(String detail) {
		KeyWordItem item = new KeyWordItem();
		item.setTitle("标题");
		item.setThumbnail("thumbs/holi1.png");
		item.setKeyWord(detail);
		return item;
	}

	/** Built as SpeechView builds a row's content. */
	private ContentView content(KeyWordItem item) {
		ContentView view = new ContentView(app, new Handler(Looper.getMainLooper()));
		view.setText(item);
		return view;
	}

	private static TextView shown(ContentView view, String text) {
		for (TextView t : all(view, TextView.class)) {
			if (t.getText().toString().equals(text)) return t;
		}
		throw new AssertionError("no " + text);
	}

	@Test
	public void contentSplitsPictureTagsFromTextAndCountsCharacters() {
		// The tags are dropped from the text, and each picture name is followed by &, so these two
		// pictures give pics/p1.jpg&pics/p2.jpg&. The four characters left give the count shown.
		KeyWordItem item = item("你好 [IMG]pics/p1.jpg[/IMG] 朋友[IMG]pics/p2.jpg[/IMG]");
		ContentView view = content(item);
		assertEquals("你好朋友", item.getSmsContent());
		assertEquals("pics/p1.jpg&pics/p2.jpg&", item.getImgFileNames());
		shown(view, "[共4字,点击查看免费彩信]");
		assertEquals("a b", Utils.delUBB("a [IMG]x.png[/IMG]b"));
		// delUBB removes only a complete [IMG]…[/IMG] pair; a closing tag with no opening one, or
		// an opening tag that is never closed, stays as written.
		assertEquals("a[/IMG]b", Utils.delUBB("a[/IMG]b[IMG]x.png[/IMG]"));
		assertEquals("a[IMG]x.png", Utils.delUBB("a[IMG]x.png"));
		assertTrue(Utils.ExistsUBB(item.getKeyWord()));

		KeyWordItem pictures = item("[IMG]pics/p1.jpg[/IMG]");
		ContentView only = content(pictures);
		TextView placeholder = shown(only, "点击此处可展开内容");
		assertEquals(View.VISIBLE, placeholder.getVisibility());
		only.setExpanded(true);
		assertEquals(View.GONE, placeholder.getVisibility());
		// A message without any text builds an empty row.
		assertEquals(0, content(item("")).getChildCount());
	}

	@Test
	public void entitiesAreDecodedAmpersandFirst() {
		// Decoding &amp; first turns &amp;lt; into &lt; and then into <. CRLF becomes a newline
		// and the trailing space is dropped.
		assertEquals("<b> \"x\"\nA", item("&amp;lt;b&gt; &quot;x&quot;\r\nA ").getKeyWord());
	}

	@Test
	public void phoneNumbersAreShortenedAndChecked() {
		assertEquals("13800000000", Utils.getShortPhoneNo("+86-138-0000-0000"));
		// A leading 86 is dropped, as are +86 and dashes, giving the 11-digit number.
		assertEquals("13800000000", Utils.getShortPhoneNo("8613800000000"));
		assertTrue(Utils.checkPhoneNo("18912345678"));
		assertFalse(Utils.checkPhoneNo("12912345678"));
	}

	@Test
	public void combineSkipsPicturesUnder3000Bytes() throws Exception {
		File dir = Files.createTempDirectory("combine").toFile();
		Files.copy(new File("stubs/files/pics/p1.jpg").toPath(), new File(dir, "p1.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(new File("stubs/files/pics/p2.jpg").toPath(), new File(dir, "p2.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// 2999 bytes is one byte under the 3000-byte limit, so this picture is skipped and no
		// skipped.jpg is written.
		Files.write(new File(dir, "small.jpg").toPath(), new byte[2999]);
		new CombinePic(new String[] { "pics/p1.jpg", "pics/small.jpg" }, "http://x/kx/", dir.getPath(), "skipped").doCombine(0);
		assertFalse(new File(dir, "skipped.jpg").exists());
		// A missing entry is passed over.
		new CombinePic(new String[] { "pics/p1.jpg", null, "pics/p2.jpg" }, "http://x/kx/", dir.getPath(), "joined").doCombine(0);
		assertTrue(new File(dir, "joined.jpg").length() > 0);
	}
}
