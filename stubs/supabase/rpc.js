/*
 * Database functions of the RendaTec Supabase stand-in (POST /rest/v1/rpc/{fn}); extend freely.
 * def(name, params, (args, user, db, ctx) => result) registers one:
 *   params  argument names the SQL function declares ("name?" = has a default). Calls whose JSON keys
 *           do not fit get PostgREST's 404 PGRST202, so a renamed @SerialName in the app fails here too.
 *   args    JSON body (query parameters for GET); user {id, email} or null; ctx {service} for the
 *           service-role key; db = server primitives: rows(t), tables(), ownerColumn(t),
 *           upsert(t, row, keys), remove(t, pred), removeObjects(pred), removeUser(id),
 *           error(status, code, message), now().
 *   result  undefined -> 204; an array -> rows (select/filter/order/range apply); else JSON.
 * Functions run with definer rights (no row-level checks) and check the caller themselves.
 * Parameters follow the app's *Params.kt @SerialName keys; tables are the ones the app reads back.
 */
'use strict';

const T = {
  prayer: 'prayer_logs', fasting: 'fasting_logs', haidh: 'haidh_logs', flow: 'flow_logs',
  symptoms: 'symptom_logs', settings: 'calendar_settings',
};

const rpc = {};
function def(name, params, fn) { fn.params = params; rpc[name] = fn; }

/** The caller's id; p_user_id must be the caller (the service-role key may act for anyone). */
function caller(args, user, db, ctx) {
  if (ctx && ctx.service && args.p_user_id) return args.p_user_id;
  if (!user) throw db.error(401, '42501', 'permission denied: this function needs a signed-in user');
  if (args.p_user_id !== undefined && args.p_user_id !== user.id) {
    throw db.error(403, '42501', 'p_user_id does not match the signed-in user (auth.uid())');
  }
  return user.id;
}
function need(args, key, column, db) {
  if (args[key] === null || args[key] === undefined) {
    throw db.error(400, '23502', `null value in column "${column}" violates not-null constraint`);
  }
  return args[key];
}

/** One row per (user_id, date): inserted or merged, updated_at refreshed. */
function upsertDay(db, table, uid, date, fields) {
  return db.upsert(table, { user_id: uid, date, ...fields, updated_at: db.now() }, ['user_id', 'date']);
}
const removeDay = (db, table, uid, date) => db.remove(table, (r) => r.user_id === uid && String(r.date) === String(date));

// PrayerSyncManager: UpsertPrayerLogParams. Missing prayers arrive as false.
def('upsert_prayer_log', ['p_user_id', 'p_date', 'p_fajr', 'p_dhuhr', 'p_asr', 'p_maghrib', 'p_isha'], (a, user, db, ctx) => {
  const uid = caller(a, user, db, ctx);
  upsertDay(db, T.prayer, uid, need(a, 'p_date', 'date', db), {
    fajr: !!a.p_fajr, dhuhr: !!a.p_dhuhr, asr: !!a.p_asr, maghrib: !!a.p_maghrib, isha: !!a.p_isha,
  });
});

// pushFastedDay / pushHaidhDay: UpsertFastingParams / UpsertHaidhParams. A row means "that day is
// marked" (the app reads these tables back as sets of dates), so false removes the day's row.
for (const [fn, table, flag] of [['upsert_fasting_log', T.fasting, 'is_fasted'], ['upsert_haidh_log', T.haidh, 'is_haidh']]) {
  def(fn, ['p_user_id', 'p_date', `p_${flag}`], (a, user, db, ctx) => {
    const uid = caller(a, user, db, ctx), date = need(a, 'p_date', 'date', db);
    if (a[`p_${flag}`]) upsertDay(db, table, uid, date, { [flag]: true });
    else removeDay(db, table, uid, date);
  });
}

// pushFlow: UpsertFlowParams. A null intensity clears the day (flow rows need an intensity).
def('upsert_flow_log', ['p_user_id', 'p_date', 'p_intensity'], (a, user, db, ctx) => {
  const uid = caller(a, user, db, ctx), date = need(a, 'p_date', 'date', db);
  if (a.p_intensity === null || a.p_intensity === undefined) removeDay(db, T.flow, uid, date);
  else upsertDay(db, T.flow, uid, date, { intensity: a.p_intensity });
});

// pushSymptoms: UpsertSymptomParams. The JSON array is stored as given (an empty array too).
def('upsert_symptom_log', ['p_user_id', 'p_date', 'p_symptoms'], (a, user, db, ctx) => {
  const uid = caller(a, user, db, ctx);
  if (!Array.isArray(a.p_symptoms)) throw db.error(400, '22023', 'p_symptoms must be a JSON array');
  upsertDay(db, T.symptoms, uid, need(a, 'p_date', 'date', db), { symptoms: a.p_symptoms });
});

// pushSettings: UpsertSettingsParams. One row per user.
def('upsert_calendar_settings',
  ['p_user_id', 'p_qadha_owed', 'p_haidh_feature_on', 'p_haidh_options', 'p_period_reminder_days'], (a, user, db, ctx) => {
    const uid = caller(a, user, db, ctx);
    db.upsert(T.settings, {
      user_id: uid, qadha_owed: a.p_qadha_owed ?? {}, haidh_feature_on: !!a.p_haidh_feature_on,
      haidh_options: a.p_haidh_options ?? {}, period_reminder_days: a.p_period_reminder_days, updated_at: db.now(),
    }, ['user_id']);
  });

// DeleteAccount: removes the caller's rows in every table (owner column, and any user_id column),
// their storage objects (uploaded by them or stored under "<uid>/"), their sessions and the user.
def('delete_own_account', [], (a, user, db) => {
  if (!user) throw db.error(401, '42501', 'permission denied: this function needs a signed-in user');
  const uid = user.id;
  for (const t of db.tables()) {
    const oc = db.ownerColumn(t);
    db.remove(t, (r) => (oc && r[oc] === uid) || r.user_id === uid);
  }
  db.removeObjects((o) => o.owner === uid || o.name.startsWith(`${uid}/`));
  if (!db.removeUser(uid)) throw db.error(404, 'P0002', 'user not found');
});

module.exports = rpc;
