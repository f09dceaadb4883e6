/*
 * Records reading sessions per user and book, doing all database work on new threads. handleEvent
 * code 1 starts a StartReadTask, which inserts or touches the ReadProgress row, then takes the
 * Turnstile and stores startTime. Code 2 starts an EndReadTask, which releases the Turnstile,
 * copies startTime, adds the elapsed milliseconds to that row's duration and marks the hours read.
 * Hours are kept as 24-character strings of '0' and '1' in ext rows keyed by a yyyyMMdd date: one
 * set per book (type "1") and one per user with item id "-1" (type "2"). Because the Turnstile
 * admits one start at a time, starts and ends alternate whatever order their threads run in.
 */
package unnamed;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 阅读时间跟踪器 <br>
 * 多用户兼容
 */
public class ReadTimeTracker {

	/**
	 * 结束阅读任务：累计阅读时长并记录阅读时段
	 */
	class EndReadTask implements Runnable {
		String itemId;

		String userId;

		EndReadTask(String userId, String itemId) {
			this.userId = userId;
			this.itemId = itemId;
		}

		@Override
		public void run() {

			long startTime;
			// release blocks until a start has taken the gate, so an end that arrives first waits
			// for its start. The wait inside release gives up this same monitor, which lets
			// StartReadTask enter its own block.
			synchronized (gate) {
				gate.release();
				// Copied while the gate is held, before the next start can replace it.
				startTime = ReadTimeTracker.this.startTime;
			}

			// Elapsed milliseconds; e.g. a start at 10000 and an end at 70000 give 60000.
			long time = System.currentTimeMillis() - startTime;

			ReadProgress historyDO = HistoryDao.getHistory(context, userId,
					itemId);

			// Without a history row, nothing is written for this session once the gate has been
			// released.
			if (historyDO != null) {

				Date startDate = new Date(startTime);
				// Hour of day in the default time zone, used as the first index to mark.
				int startHour = startDate.getHours();
				String startDateStr = formatDate(startDate);

				Date now = new Date(System.currentTimeMillis());
				int nowHour = now.getHours();
				String nowDateStr = formatDate(now);

				// 历史 时间叠加
				int duration = historyDO.getDuration();
				duration += time;
				historyDO.setDuration(duration);
				historyDO.setLastTime(nowDateStr);
				HistoryDao.updateHistory(context, historyDO);

				// 发生跨日
				if (isNewDay(startTime, System.currentTimeMillis())) {
					HistoryExtEntry histroyExt = ReadHistoryExtDao.getHistoryExt(
							context, userId, itemId, startDateStr);

					// The "-1" item id selects the per-user row shared by all books on that date.
					HistoryExtEntry histroyExtUser = ReadHistoryExtDao
							.getHistoryExt(context, userId, "-1", startDateStr);

					// 单本书
					if (histroyExt == null) {
						histroyExt = new HistoryExtEntry();
						histroyExt.setUserId(userId);
						histroyExt.setItemId(itemId);

						histroyExt.setExt1(startDateStr);
						histroyExt.setExt2(markHours(histroyExt.getExt2(),
								startHour, 23));
						histroyExt.setType("1");

						ReadHistoryExtDao.insertHistoryExt(context, histroyExt);
					} else {
						histroyExt.setModifyTime(System.currentTimeMillis());
						histroyExt.setExt2(markHours(histroyExt.getExt2(),
								startHour, 23));

						ReadHistoryExtDao.updateHistoryExt(context, histroyExt);
					}

					// 当前用户
					if (histroyExtUser == null) {
						histroyExtUser = new HistoryExtEntry();
						histroyExtUser.setUserId(userId);
						histroyExtUser.setItemId("-1");

						histroyExtUser.setExt1(startDateStr);
						histroyExtUser.setExt2(markHours(
								histroyExtUser.getExt2(), startHour, 23));
						histroyExtUser.setType("2");

						ReadHistoryExtDao.insertHistoryExt(context,
								histroyExtUser);
					} else {
						histroyExtUser.setModifyTime(System
								.currentTimeMillis());
						histroyExtUser.setExt2(markHours(histroyExtUser.getExt2(),
								startHour, 23));

						ReadHistoryExtDao.updateHistoryExt(context,
								histroyExtUser);
					}

					// Mark the whole days between the start date and today.
					Calendar day = Calendar.getInstance();
					day.setTimeInMillis(startTime);
					day.add(Calendar.DAY_OF_MONTH, 1);
					String dayStr;
					// dayStr is formatted only after the time check passes. The loop stops at the
					// first date equal to today, so a session spanning a single midnight marks no
					// whole day.
					while (day.getTimeInMillis() < now.getTime()
							&& !(dayStr = formatDate(day.getTime())).equals(nowDateStr)) {
						markWholeDay(userId, itemId, "1", dayStr);
						markWholeDay(userId, "-1", "2", dayStr);
						day.add(Calendar.DAY_OF_MONTH, 1);
					}

					// Today's rows are fetched again because these variables still hold the start
					// date's rows.
					histroyExt = ReadHistoryExtDao.getHistoryExt(context,
							userId, itemId, nowDateStr);
					histroyExtUser = ReadHistoryExtDao.getHistoryExt(context,
							userId, "-1", nowDateStr);

					// 单本书
					if (histroyExt == null) {
						histroyExt = new HistoryExtEntry();
						histroyExt.setUserId(userId);
						histroyExt.setItemId(itemId);

						histroyExt.setExt1(nowDateStr);
						histroyExt.setExt2(markHours(histroyExt.getExt2(), 0,
								nowHour));
						histroyExt.setType("1");

						ReadHistoryExtDao.insertHistoryExt(context, histroyExt);
					} else {
						histroyExt.setModifyTime(System.currentTimeMillis());
						histroyExt.setExt2(markHours(histroyExt.getExt2(), 0,
								nowHour));

						ReadHistoryExtDao.updateHistoryExt(context, histroyExt);
					}

					// 当前用户
					if (histroyExtUser == null) {
						histroyExtUser = new HistoryExtEntry();
						histroyExtUser.setUserId(userId);
						histroyExtUser.setItemId("-1");

						histroyExtUser.setExt1(nowDateStr);
						histroyExtUser.setExt2(markHours(
								histroyExtUser.getExt2(), 0, nowHour));
						histroyExtUser.setType("2");

						ReadHistoryExtDao.insertHistoryExt(context,
								histroyExtUser);
					} else {
						histroyExtUser.setModifyTime(System
								.currentTimeMillis());
						histroyExtUser.setExt2(markHours(histroyExtUser.getExt2(),
								0, nowHour));

						ReadHistoryExtDao.updateHistoryExt(context,
								histroyExtUser);
					}

				} else {

					// 同日
					HistoryExtEntry histroyExt = ReadHistoryExtDao.getHistoryExt(
							context, userId, itemId, nowDateStr);
					// Same-day sessions mark startHour through nowHour in today's rows; e.g. 09:15
					// to 11:05 sets indices 9, 10 and 11.
					HistoryExtEntry histroyExtUser = ReadHistoryExtDao
							.getHistoryExt(context, userId, "-1", nowDateStr);

					// 单本书
					if (histroyExt == null) {
						histroyExt = new HistoryExtEntry();
						histroyExt.setUserId(userId);
						histroyExt.setItemId(itemId);

						histroyExt.setExt1(nowDateStr);
						histroyExt.setExt2(markHours(histroyExt.getExt2(),
								startHour, nowHour));
						histroyExt.setType("1");

						ReadHistoryExtDao.insertHistoryExt(context, histroyExt);
					} else {
						histroyExt.setExt2(markHours(histroyExt.getExt2(),
								startHour, nowHour));

						histroyExt.setModifyTime(System.currentTimeMillis());
						ReadHistoryExtDao.updateHistoryExt(context, histroyExt);
					}

					// 当前用户
					if (histroyExtUser == null) {
						histroyExtUser = new HistoryExtEntry();
						histroyExtUser.setUserId(userId);
						histroyExtUser.setItemId("-1");

						histroyExtUser.setExt1(nowDateStr);
						histroyExtUser.setExt2(markHours(
								histroyExtUser.getExt2(), startHour, nowHour));
						histroyExtUser.setType("2");
						ReadHistoryExtDao.insertHistoryExt(context,
								histroyExtUser);
					} else {
						histroyExtUser.setExt2(markHours(
								histroyExtUser.getExt2(), startHour, nowHour));

						histroyExtUser.setModifyTime(System
								.currentTimeMillis());
						ReadHistoryExtDao.updateHistoryExt(context,
								histroyExtUser);
					}
				}
			}
		}
	}

	/**
	 * 开始阅读任务：记录开始时间并更新阅读历史
	 */
	class StartReadTask implements Runnable {
		String itemId;

		String userId;

		StartReadTask(String userId, String itemId) {
			this.userId = userId;
			this.itemId = itemId;
		}

		@Override
		public void run() {
			// Serialises start tasks so their history updates and gate entries happen one at a
			// time; finally releases the lock even if a DAO call throws.
			lock.lock();
			try {
				// startTime is shared with EndReadTask and is written only once the gate is taken.
				long begin = System.currentTimeMillis();
				Date now = new Date(begin);
				String lastTime = formatDate(now);

				ReadProgress historyDO = HistoryDao.getHistory(context, userId,
						itemId);
				// A new row gets creation and modify times but no last-read date; an existing row
				// gets today's date in yyyyMMdd form.
				if (historyDO == null) {
					historyDO = new ReadProgress();
					historyDO.setUserId(userId);
					historyDO.setItemId(itemId);
					historyDO.setCreateTime(System.currentTimeMillis());
					historyDO.setModifyTime(System.currentTimeMillis());

					HistoryDao.insertHistory(context, historyDO);
				} else {
					historyDO.setLastTime(lastTime);
					historyDO.setModifyTime(System.currentTimeMillis());

					HistoryDao.updateHistory(context, historyDO);
				}

				// acquire waits while an earlier start still has no matching end. Writing
				// startTime inside this block means an end task, which reads it under the same
				// monitor, sees it only once it is set.
				synchronized (gate) {
					gate.acquire();
					startTime = begin;
				}
			} finally {
				lock.unlock();
			}
		}
	}

	private final Context context;

	/**
	 * Shared by both task types; it is also the monitor that guards startTime.
	 */
	private Turnstile gate;

	/**
	 * Held for the whole of each StartReadTask run.
	 */
	private Lock lock;

	/**
	 * Milliseconds of the latest start, written by StartReadTask and read by EndReadTask, both
	 * under the gate's monitor.
	 */
	private long startTime = 0;

	/**
	 * 数据库里用来存储时间的串格式
	 */
	private final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd",
			Locale.CHINA);

	private String formatDate(Date date) {
		// SimpleDateFormat keeps mutable state and is called from several task threads, so each
		// use locks the instance.
		synchronized (dateFormat) {
			return dateFormat.format(date);
		}
	}

	public ReadTimeTracker(Context context) {
		this.context = context;
		gate = new Turnstile();
		lock = new ReentrantLock();
	}

	/**
	 * 让开始阅读与结束阅读任务交替执行
	 */
	class Turnstile {

		/**
		 * Stays at 0 or 1: acquire raises it only from 0, and release lowers it only from 1.
		 */
		int counter = 0;

		public synchronized void acquire() {
			while (counter != 0) {
				try {
					// Interrupts are swallowed and the loop rechecks the counter, so a waiting
					// thread cannot leave before its condition holds.
					wait();
				} catch (InterruptedException e) {
				}
			}
			counter++;
			notify();
		}

		public synchronized void release() {
			while (counter == 0) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
			counter--;
			notify();
		}
	}

	/**
	 * Codes other than 1 and 2 are ignored; for those two, args must hold at least a user id and
	 * an item id.
	 */
	public void handleEvent(int msg, String... args) {

		switch (msg) {

		// 开始阅读
		case 1:
			startReading(args);
			break;
		// 阅读结束
		case 2:
			stopReading(args);
			break;
		default:
			break;
		}
	}

	/**
	 * 是不是跨日
	 */
	private boolean isNewDay(long lastDate, long curDate) {

		// Compares the full dates in the database format, so different months or years differ.
		String last = formatDate(new Date(lastDate));
		String cur = formatDate(new Date(curDate));

		// E.g. 23:50 and 00:10 the next day format to different strings, so the result is true.
		return !cur.equals(last);
	}

	/**
	 * 将 24 位小时串中 start 到 end 的小时标记为 1
	 */
	private String markHours(String section, int start, int end) {
		// A section that StringUtils2.isEmpty accepts starts as 24 zeros. Indices start through
		// end, inclusive, must lie inside the string, or setCharAt throws. E.g. start 9 and end 11
		// on all zeros give ones at indices 9, 10 and 11.
		StringBuffer ret = new StringBuffer();
		if (StringUtils2.isEmpty(section)) {
			ret.append("000000000000000000000000");
		} else {
			ret.append(section);
		}

		for (int i = start; i <= end; i++) {
			ret.setCharAt(i, '1');
		}

		return ret.toString();
	}

	private void markWholeDay(String userId, String itemId, String type, String dayStr) {
		// Inserts or updates one date's row of the given type with all 24 hours set, for days
		// lying wholly inside a session.
		HistoryExtEntry ext = ReadHistoryExtDao.getHistoryExt(context, userId, itemId, dayStr);
		if (ext == null) {
			ext = new HistoryExtEntry();
			ext.setUserId(userId);
			ext.setItemId(itemId);
			ext.setExt1(dayStr);
			ext.setExt2(markHours(ext.getExt2(), 0, 23));
			ext.setType(type);
			ReadHistoryExtDao.insertHistoryExt(context, ext);
		} else {
			ext.setModifyTime(System.currentTimeMillis());
			ext.setExt2(markHours(ext.getExt2(), 0, 23));
			ReadHistoryExtDao.updateHistoryExt(context, ext);
		}
	}

	/**
	 * 开始阅读
	 */
	private void startReading(String... args) {

		String userId = args[0];
		String itemId = args[1];

		if (!StringUtils2.isBlank(itemId)) {
			// A blank item id drops the event; otherwise the task gets its own thread, so this
			// returns before any database work.
			new Thread(new StartReadTask(userId, itemId)).start();
		}
	}

	/**
	 * 结束阅读
	 */
	private synchronized void stopReading(String... args) {
		String userId = args[0];
		String itemId = args[1];

		// The synchronized modifier orders only thread creation; the pairing with a start comes
		// from the Turnstile.
		if (!StringUtils2.isBlank(itemId)) {
			new Thread(new EndReadTask(userId, itemId)).start();
		}
	}

	/**
	 * 总阅读天数（用来计算平均日阅读量）
	 */
	public int getReadDays(String userId) {
		// The end task inserts a "-1" row only when none exists for that user and date, so each
		// counted row stands for one date with reading.
		return ReadHistoryExtDao.countHistoryExt(context, userId, "-1");
	}

	/**
	 * 平均日阅读量
	 */
	public float getAverageReadTime(String userId) {
		float avgTime = 0;
		long dayCount = this.getReadDays(userId);
		// The division runs in long arithmetic before widening, e.g. 7000 ms over 3 days gives
		// 2333.0; zero days yields 0 without dividing.
		avgTime = (dayCount != 0) ? this.getTotalReadTime(userId) / dayCount : 0;
		return avgTime;
	}

	/**
	 * 总阅读时长
	 */
	public long getTotalReadTime(String userId) {
		return HistoryDao.sumUserDuration(context, userId);
	}

	/**
	 * 总阅读本数
	 */
	public int getReadCount(String userId) {
		return HistoryDao.countUserHistories(context, userId);
	}
}
