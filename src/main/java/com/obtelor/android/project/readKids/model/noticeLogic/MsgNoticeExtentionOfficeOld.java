/*
 * Reads and wraps the office-notice packet extension. The provider walks the element's children:
 * each "option" becomes a vote option, and every other child's text is set on the
 * NoticeModelOffice under the child's tag name. The filled model is then wrapped in this extension
 * with its element name and namespace.
 */
package com.obtelor.android.project.readKids.model.noticeLogic;

import com.obtelor.android.project.readKids.service.BeanExtention;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 政务通知扩展 zhgwebnotice / net.zhihuiguan.webnotice，投票选项为重复的 option 子元素
 */
public class MsgNoticeExtentionOfficeOld extends BeanExtention {
	public static final String ELEMENT = "zhgwebnotice";
	public static final String NAMESPACE = "net.zhihuiguan.webnotice";

	public MsgNoticeExtentionOfficeOld(NoticeModelOffice office) {
		super(ELEMENT, NAMESPACE, office);
	}

	public static class Provider implements PacketExtensionProvider {
		@Override
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			NoticeModelOffice office = new NoticeModelOffice();
			int depth = parser.getDepth();
			// The loop ends at the end tag at the starting depth, which closes the whole
			// extension.
			while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				if ("option".equals(parser.getName())) {
					// Repeated option elements are each added to the list, in document order.
					office.options.add(fill(parser, new NoticeModelOfficeOption()));
				} else {
					set(office, parser.getName(), parser.nextText());
				}
			}
			return new MsgNoticeExtentionOfficeOld(office);
		}
	}
}
