/*
 * Checks the helper classes directly: Aes128 against AES-128 test vectors, ConvertUtils' hex
 * reading and writing, the State flags and which ones reset when read, Utils' enable bits across
 * instances, the rows of the two DAOs, CtrApp's and AoderCtr's parsemsg on status, heartbeat and
 * phone frames, and SendReceiver.findalarmtime for another day, a later time today, the current
 * minute and no alarm.
 */
package com.albelio.orange;

import static org.junit.Assert.*;

import com.calmero.dao.AppDAO;
import com.calmero.dao.Ble_infoDAO;
import com.calmero.modl.Tb_app;
import com.calmero.modl.Tb_info;
import com.calmero.utils.Aes128;
import com.calmero.utils.ConvertUtils;
import com.calmero.utils.State;
import com.calmero.utils.Utils;
import com.rendavio.web.AoderCtr;

import org.junit.Test;

import java.util.Calendar;

/** Encryption, hex, state bits, storage, frame parsing and alarm times. */
public class RulesTest extends AppTestBase {
	static final ConvertUtils HEX = new ConvertUtils();

	@Test
	public void aes128MatchesTheStandardVectorAndStartsWithAZeroKey() {
		Aes128 aes = new Aes128();
		assertEquals("66E94BD4EF8A2C3B884CFA59CA342B2E", HEX.byte2HexStr(aes.DataEncrypt(new byte[16])));
		// With this key set, encryption gives the expected block and decryption returns the
		// plaintext, both shown as uppercase hex.
		aes.incryptkey(HEX.hex2Bytes("000102030405060708090a0b0c0d0e0f"));
		byte[] enc = aes.DataEncrypt(HEX.hex2Bytes("00112233445566778899aabbccddeeff"));
		assertEquals("69C4E0D86A7B0430D8CDB78070B4C55A", HEX.byte2HexStr(enc));
		assertEquals("00112233445566778899AABBCCDDEEFF", HEX.byte2HexStr(aes.DataDecrypt(enc)));
	}

	@Test
	public void convertUtilsReadsAddressesAndItsOwnOutput() {
		// hex2Bytes skips the colons of a Bluetooth address; byte2HexStr writes uppercase pairs
		// without separators, which hex2Bytes reads back.
		byte[] addr = HEX.hex2Bytes("C8:FD:19:0A:01:02");
		assertArrayEquals(new byte[]{(byte) 0xC8, (byte) 0xFD, 0x19, 0x0A, 0x01, 0x02}, addr);
		assertEquals("C8FD190A0102", HEX.byte2HexStr(addr));
		assertArrayEquals(addr, HEX.hex2Bytes(HEX.byte2HexStr(addr)));
	}

	@Test
	public void stateBits() {
		State s = new State();
		// A new State is disconnected; connecting and connected exclude each other.
		assertTrue(s.isbledisconnected());
		s.setbleconnecting();
		assertTrue(s.isbleconnecting());
		assertFalse(s.isbleconnected());
		s.setbleconnected();
		assertTrue(s.isbleconnected());
		assertFalse(s.isbleconnecting());
		s.setblecryptkeyupdate();
		// The key-update flag clears once read: the first check is true, the second false.
		assertTrue(s.isblecryptkeyupdate());
		assertFalse(s.isblecryptkeyupdate());
		s.setacclockstate((byte) 0x06);
		assertTrue(s.iscaracconed());
		assertTrue(s.iscarunlocked());
		s.setokcryptkey();
		s.setblelocked();
		assertTrue(s.isokcryptkey() && s.isbleislocked() && s.isbleconnected());
		// isupdate also clears on read; one of the setters above raised it.
		assertTrue(s.isupdate());
		assertFalse(s.isupdate());
	}

	@Test
	public void utilsEnableBitsPersist() {
		Utils u = new Utils(app());
		// Each enable bit starts on; turning one off is seen by a new Utils on the same context
		// and leaves the others on.
		assertTrue(u.getENbits(Utils.LOCK_SOUND));
		u.setENbits(Utils.LOCK_SOUND, false);
		Utils again = new Utils(app());
		assertFalse(again.getENbits(Utils.LOCK_SOUND));
		assertTrue(again.getENbits(Utils.UNLOCK_SOUND));
	}

	@Test
	public void daosKeepAppAndCarRows() {
		AppDAO apps = new AppDAO(app());
		Tb_app row = new Tb_app();
		row.setobyte(new byte[]{-1, -1, -1});
		row.setbleaddr("C8:FD:19:0A:01:02");
		apps.add(row);
		assertEquals("C8:FD:19:0A:01:02", apps.find().getbleaddr());
		apps.close();

		Ble_infoDAO infos = new Ble_infoDAO(app());
		Tb_info info = new Tb_info();
		info.setaddr("C8:FD:19:0A:01:02");
		info.setcpyte(new byte[16]);
		infos.add(info);
		// Rows are found by address: update replaces the stored bytes, an unknown address gives
		// null, and detele removes the row.
		assertEquals(1, infos.getCount());
		info.setcpyte("0123456789abcdef".getBytes());
		infos.update(info);
		assertArrayEquals("0123456789abcdef".getBytes(), infos.find("C8:FD:19:0A:01:02").getcpyte());
		assertNull(infos.find("00:00:00:00:00:00"));
		infos.detele("C8:FD:19:0A:01:02");
		assertEquals(0, infos.getCount());
		infos.close();
	}

	static byte[] frame(int... b) {
		// A 1024-byte buffer, zero past the given bytes, so parsemsg learns where the data ends
		// only from its length argument.
		byte[] f = new byte[1024];
		for (int i = 0; i < b.length; i++) f[i] = (byte) b[i];
		return f;
	}

	@Test
	public void parsemsgReadsStatusHeartbeatAndPhoneFrames() {
		CtrApp app = app();
		byte[] status = frame(0xA5, 0x0D, 0xEC, 0, 0, 0x04, 0, 0, 0, 1, 0, 1, 1, 0);
		// The second byte is the frame length minus one: 0x0D is 13, so the frame is 14 bytes;
		// given only 13, parsemsg returns 0 and lock keeps its value.
		assertEquals(0, app.parsemsg(status, 0, 13));
		assertEquals(1, app.lock);
		// With all 14 bytes both parsers return 14, the bytes used, and CtrApp sets lock 0, acc 1
		// and volt 1.
		assertEquals(14, app.parsemsg(status, 0, 14));
		assertEquals(14, new AoderCtr().parsemsg(status, 0, 14));
		assertEquals(0, app.lock);
		assertEquals(1, app.acc);
		assertEquals(1, app.volt);

		app.onlineflag = 0;
		// 0x0A gives an 11-byte heartbeat; heartime is bytes 7 to 10 read big-endian, 0x65 0x53
		// 0xF1 0x00, and the frame sets onlineflag.
		app.parsemsg(frame(0xA5, 0x0A, 0xA9, 0, 0, 0x8F, 0x15, 0x65, 0x53, 0xF1, 0x00), 0, 11);
		assertEquals(0x6553F100, app.heartime);
		assertEquals(1, app.onlineflag);

		app.clientmobile = "13900139000";
		// 0x15 gives 22 bytes, with the 13-digit number at offset 8; parsemsg stores it and builds
		// a 0x94 command whose number at offset 15 is "86" plus clientmobile, here 8613900139000.
		byte[] phone = frame(0xA5, 0x15, 0xC0, 0, 0, 0x0F, 0x83, 0x03);
		System.arraycopy("8613800138000".getBytes(), 0, phone, 8, 13);
		app.parsemsg(phone, 0, 22);
		assertEquals("8613800138000", app.phone);
		assertEquals((byte) 0x94, app.cmdmsg[5]);
		assertEquals("8613900139000", new String(app.cmdmsg, 15, 13));
	}

	@Test
	public void findalarmtimeForAnotherDayAndForNone() {
		Calendar now = Calendar.getInstance();
		// One past today's week bit, wrapping: Sunday is bit 6 today, so tomorrow is bit 0.
		int tomorrow = (now.get(Calendar.DAY_OF_WEEK) + 6) % 7;
		app().getSharedPreferences("alarm", 0).edit().putInt("alarmweek", 1 << tomorrow)
				.putInt("alarmhour", 0).putInt("alarmminute", 0).commit();
		// Midnight tomorrow: at 10:30 that is 86400 − 36000 − 1800 = 48600 s away.
		long want = 86400 - now.get(Calendar.HOUR_OF_DAY) * 3600 - now.get(Calendar.MINUTE) * 60;
		assertEquals(want, new SendReceiver().findalarmtime(app()));
		// later today with a smaller minute: still today
		Calendar later = (Calendar) now.clone();
		later.add(Calendar.MINUTE, 59);
		int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		boolean sameDay = later.get(Calendar.DAY_OF_WEEK) == now.get(Calendar.DAY_OF_WEEK);
		app().getSharedPreferences("alarm", 0).edit().putInt("alarmweek", 1 << today)
				.putInt("alarmhour", later.get(Calendar.HOUR_OF_DAY)).putInt("alarmminute", later.get(Calendar.MINUTE)).commit();
		// If now + 59 minutes crosses midnight, the alarm on today's bit is already past, so the
		// next one is 7 days minus the 24 h − 59 min gap: 6 × 86400 + 59 × 60.
		assertEquals(sameDay ? 59 * 60 : 59 * 60 + 6 * 86400, new SendReceiver().findalarmtime(app()));
		// today only, just after it fired: next week
		app().getSharedPreferences("alarm", 0).edit().putInt("alarmhour", now.get(Calendar.HOUR_OF_DAY))
				.putInt("alarmminute", now.get(Calendar.MINUTE)).commit();
		// An alarm at the current minute counts as passed, so the next one is a full week away.
		assertEquals(7 * 86400, new SendReceiver().findalarmtime(app()));
		app().getSharedPreferences("alarm", 0).edit().putInt("alarmweek", 0).commit();
		// With no week bits set findalarmtime returns 0.
		assertEquals(0, new SendReceiver().findalarmtime(app()));
	}
}
