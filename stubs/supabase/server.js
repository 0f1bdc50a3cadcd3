#!/usr/bin/env node
/*
 * RendaTec Supabase stand-in: a small in-memory replacement for the Supabase backend
 * (PostgREST tables under /rest/v1, RPC under /rest/v1/rpc, GoTrue auth under /auth/v1 and
 * Storage under /storage/v1) for local runs and tests. Node 20 standard library only.
 *
 * Start:  node server.js [PORT] [SEED.json]      (or --port=N --seed=FILE, or env PORT / SEED)
 *         PORT 0 picks a free port. Exactly one line "LISTENING <port>" goes to stdout.
 * Env:    HOST (default 127.0.0.1), JWT_SECRET, JWT_EXPIRY (seconds, default 3600),
 *         ANON_KEY / SERVICE_ROLE_KEY (optional: when ANON_KEY is set, apikey must match one),
 *         AUTOCONFIRM=0 (signup then returns a user without session and login needs
 *         POST /__test/confirm?email=...), LOG=1 (one stderr line per request).
 * Seed file (all keys optional):
 *   { "tables":  { "restaurants": [ { "id": 1, "name": "..." } ] },
 *     "users":   [ { "email": "a@b.c", "password": "secret1", "id": "<uuid>", "user_metadata": {} } ],
 *                (seeded users are confirmed unless "email_confirmed": false; ids default to counters)
 *     "owners":  { "profiles": "id", "restaurants": null },   // row-owner column per table (merged into DEFAULT_OWNERS)
 *     "unique":  { "fasting_logs": [["user_id", "date"]] },   // unique keys besides id (merged into DEFAULT_UNIQUE)
 *     "buckets": { "private_docs": { "public": false } } }     // buckets are public unless listed so
 * Row ownership (RLS-like): the owner column is "user_id" unless "owners" says otherwise
 * ("profiles" defaults to "id"). Rows that carry the owner column are visible and writable only
 * when it equals the caller's user id (anonymous callers: only rows whose owner is null). Rows
 * without the column are public. Inserts into owned tables get the caller's id when it is missing.
 * Test helpers: POST /__test/reset, GET /__test/dump/{table}, GET /__test/last_recovery?email=,
 *         GET /__test/users, GET /__test/objects, POST /__test/confirm?email=.
 */
'use strict';
const http = require('node:http');
const crypto = require('node:crypto');
const fs = require('node:fs');
const rpc = require('./rpc.js');

const argv = process.argv.slice(2);
const opt = (name) => (argv.find((a) => a.startsWith(`--${name}=`)) || '').split('=').slice(1).join('=') || undefined;
const positional = argv.filter((a) => !a.startsWith('--'));
const PORT = Number(opt('port') ?? positional.find((a) => /^\d+$/.test(a)) ?? process.env.PORT ?? 54321);
const SEED = opt('seed') ?? positional.find((a) => !/^\d+$/.test(a)) ?? process.env.SEED;
const HOST = process.env.HOST || '127.0.0.1';
const SECRET = process.env.JWT_SECRET || 'rendatec-stub-jwt-secret';
const EXPIRES_IN = Number(process.env.JWT_EXPIRY || 3600);
const AUTOCONFIRM = process.env.AUTOCONFIRM !== '0';
const DEFAULT_REDIRECT = 'rendatec://reset-password';
// Per-user tables of the app (owner column) and the unique keys its upserts' on_conflict targets imply.
const PER_USER = ['favourites', 'prayer_logs', 'qadha_logs', 'quran_progress', 'fasting_logs', 'haidh_logs', 'flow_logs',
  'symptom_logs', 'calendar_settings', 'menstrual_days', 'menstrual_settings'];
const DEFAULT_OWNERS = { profiles: 'id', ...Object.fromEntries(PER_USER.map((t) => [t, 'user_id'])) };
const DEFAULT_UNIQUE = { ...Object.fromEntries(['prayer_logs', 'qadha_logs', 'fasting_logs', 'haidh_logs', 'flow_logs', 'symptom_logs']
  .map((t) => [t, [['user_id', 'date']]])), calendar_settings: [['user_id']], quran_progress: [['user_id']],
  menstrual_settings: [['user_id']], menstrual_days: [['user_id', 'day']] };
let ISS = 'http://127.0.0.1/auth/v1';

// ───────────────────────── state ─────────────────────────
let db;
const now = () => new Date().toISOString();
const next = () => ++db.seq;
const uuid = (n) => `00000000-0000-4000-8000-${n.toString(16).padStart(12, '0')}`;
const hashPw = (pw, salt) => crypto.scryptSync(String(pw), salt, 32).toString('hex');

function reset() {
  const seed = SEED ? JSON.parse(fs.readFileSync(SEED, 'utf8')) : {};
  db = { seq: 0, tables: {}, users: new Map(), sessions: new Map(), refresh: new Map(), objects: new Map(),
    recovery: new Map(), owners: { ...DEFAULT_OWNERS, ...(seed.owners || {}) }, unique: { ...DEFAULT_UNIQUE, ...(seed.unique || {}) },
    buckets: seed.buckets || {} };
  for (const [t, rows] of Object.entries(seed.tables || {})) db.tables[t] = structuredClone(rows);
  for (const u of seed.users || []) createUser(u.email, u.password, u.user_metadata, u.id, u.app_metadata, u.email_confirmed !== false);
}

function createUser(email, password, meta, id, appMeta, confirmed = AUTOCONFIRM) {
  const t = now();
  const u = { id: id || uuid(next()), email: String(email).trim().toLowerCase(), created_at: t, updated_at: t,
    email_confirmed_at: confirmed ? t : null, last_sign_in_at: null, user_metadata: meta || {},
    app_metadata: { provider: 'email', providers: ['email'], ...(appMeta || {}) } };
  u.pw = hashPw(password, u.id);
  db.users.set(u.id, u);
  return u;
}
const userByEmail = (email) => [...db.users.values()].find((u) => u.email === String(email || '').trim().toLowerCase());

function userJson(u) {
  const identity = { identity_id: u.id, id: u.id, user_id: u.id, provider: 'email', email: u.email,
    identity_data: { email: u.email, email_verified: !!u.email_confirmed_at, phone_verified: false, sub: u.id },
    last_sign_in_at: u.last_sign_in_at, created_at: u.created_at, updated_at: u.updated_at };
  return { id: u.id, aud: 'authenticated', role: 'authenticated', email: u.email, email_confirmed_at: u.email_confirmed_at,
    phone: '', confirmed_at: u.email_confirmed_at, confirmation_sent_at: u.confirmation_sent_at || undefined,
    recovery_sent_at: u.recovery_sent_at || undefined, last_sign_in_at: u.last_sign_in_at,
    app_metadata: u.app_metadata, user_metadata: u.user_metadata, identities: [identity],
    created_at: u.created_at, updated_at: u.updated_at, is_anonymous: false };
}

// ───────────────────────── JWT ─────────────────────────
const b64u = (s) => Buffer.from(s).toString('base64url');
const hmac = (s) => crypto.createHmac('sha256', SECRET).update(s).digest('base64url');
function signJwt(payload) {
  const body = `${b64u(JSON.stringify({ alg: 'HS256', typ: 'JWT' }))}.${b64u(JSON.stringify(payload))}`;
  return `${body}.${hmac(body)}`;
}
function verifyJwt(token) {
  const [h, p, s] = String(token).split('.');
  if (!s) return null;
  const want = Buffer.from(hmac(`${h}.${p}`)), got = Buffer.from(s);
  if (want.length !== got.length || !crypto.timingSafeEqual(want, got)) return null;
  try { return JSON.parse(Buffer.from(p, 'base64url').toString()); } catch { return null; }
}

/** Who is calling: { user:{id,email}, claims } | { service:true } | { expired:true } | {} (anonymous). */
function caller(req) {
  const token = (/^Bearer\s+(.+)$/i.exec(req.headers.authorization || '') || [])[1];
  if (!token) return {};
  if (process.env.SERVICE_ROLE_KEY && token === process.env.SERVICE_ROLE_KEY) return { service: true };
  const claims = verifyJwt(token);
  if (!claims) return {}; // not ours (e.g. the project's anon key): anonymous
  if (claims.exp && claims.exp * 1000 < Date.now()) return { expired: true };
  if (claims.role === 'service_role') return { service: true };
  if (claims.role === 'authenticated') return { user: { id: claims.sub, email: claims.email }, claims };
  return {};
}

function issueSession(u, method = 'password') {
  const sid = uuid(next());
  db.sessions.set(sid, { user_id: u.id });
  u.last_sign_in_at = now();
  return sessionJson(u, sid, method);
}
function sessionJson(u, sid, method = 'password') {
  const refresh = `rt-${hmac(`${sid}:${next()}`).slice(0, 22)}`;
  db.refresh.set(refresh, sid);
  const iat = Math.floor(Date.now() / 1000);
  const access = signJwt({ aud: 'authenticated', exp: iat + EXPIRES_IN, iat, iss: ISS, sub: u.id, email: u.email, phone: '',
    app_metadata: u.app_metadata, user_metadata: u.user_metadata, role: 'authenticated', aal: 'aal1',
    amr: [{ method, timestamp: iat }], session_id: sid, is_anonymous: false });
  return { access_token: access, token_type: 'bearer', expires_in: EXPIRES_IN, expires_at: iat + EXPIRES_IN,
    refresh_token: refresh, user: userJson(u) };
}
function dropSessions(pred) {
  for (const [sid, s] of db.sessions) if (pred(sid, s)) db.sessions.delete(sid);
  for (const [rt, sid] of db.refresh) if (!db.sessions.has(sid)) db.refresh.delete(rt);
}

// ───────────────────────── HTTP helpers ─────────────────────────
const fail = (status, body, headers) => Object.assign(new Error(body.message || body.msg || 'error'), { http: status, body, headers });
const pgErr = (status, code, message, details = null, hint = null) => fail(status, { code, details, hint, message });
function authErr(status, code, msg, extra = {}) {
  return fail(status, { code, error_code: code, msg, error: extra.error || code, error_description: msg, ...extra });
}
function send(res, status, body, headers = {}) {
  if (body === undefined) { res.writeHead(status, headers); return res.end(); }
  const data = Buffer.isBuffer(body) ? body : Buffer.from(JSON.stringify(body));
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': data.length, ...headers });
  res.end(data);
}
function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    req.on('data', (c) => chunks.push(c)).on('end', () => resolve(Buffer.concat(chunks))).on('error', reject);
  });
}
function json(buf, fallback = {}) {
  if (!buf.length) return fallback;
  try { return JSON.parse(buf.toString('utf8')); } catch { throw pgErr(400, 'PGRST102', 'Empty or invalid json'); }
}
const fixNow = (row) => { for (const k in row) if (row[k] === 'now()' || row[k] === 'now') row[k] = now(); return row; };

// ───────────────────────── PostgREST ─────────────────────────
const table = (name) => (db.tables[name] ||= []);
const ownerCol = (t) => (t in db.owners ? db.owners[t] : 'user_id');
const isOwned = (t) => { const oc = ownerCol(t); return !!oc && (!!db.owners[t] || table(t).some((r) => oc in r)); };
function canSee(t, who) {
  const oc = ownerCol(t);
  if (who.service || !oc) return () => true;
  const uid = who.user ? who.user.id : null;
  return (row) => !(oc in row) || (row[oc] ?? null) === uid;
}
const same = (a, b) => a === b || (a != null && b != null && String(a) === String(b));
const uniqueKeys = (t) => [['id'], ...(db.unique[t] || [])];

/** Insert or merge one row (no RLS). keys = conflict columns; ignore = keep existing rows untouched. */
function upsertRow(t, row, keys, ignore = false) {
  const rows = table(t);
  const hit = keys && keys.every((k) => row[k] != null) ? rows.find((r) => keys.every((k) => same(r[k], row[k]))) : null;
  if (hit) { if (!ignore) Object.assign(hit, row); return { row: hit, inserted: false, skipped: ignore }; }
  for (const k of uniqueKeys(t)) {
    const dup = k.every((c) => row[c] != null) && rows.find((r) => k.every((c) => same(r[c], row[c])));
    if (dup) throw pgErr(409, '23505', `duplicate key value violates unique constraint "${t}_${k.join('_')}_key"`,
      `Key (${k.join(', ')})=(${k.map((c) => row[c]).join(', ')}) already exists.`);
  }
  if (!('id' in row)) row.id = 1 + rows.reduce((m, r) => (typeof r.id === 'number' && r.id > m ? r.id : m), 0);
  if (!('created_at' in row)) row.created_at = now();
  rows.push(row);
  return { row, inserted: true };
}

/** Splits "a,b(c,d),\"e,f\"" at top-level commas, keeping quotes and parentheses intact. */
function splitTop(s) {
  const out = []; let depth = 0, quote = false, cur = '';
  for (let i = 0; i < s.length; i++) {
    const c = s[i];
    if (quote && c === '\\') { cur += c + (s[++i] ?? ''); continue; }
    if (c === '"') quote = !quote;
    else if (!quote && c === '(') depth++;
    else if (!quote && c === ')') depth--;
    else if (!quote && depth === 0 && c === ',') { out.push(cur); cur = ''; continue; }
    cur += c;
  }
  if (cur !== '' || out.length) out.push(cur);
  return out.map((x) => x.trim());
}
const unquote = (v) => (/^".*"$/s.test(v) ? v.slice(1, -1).replace(/\\(.)/g, '$1') : v);

function leaf(col, expr, inTree) {
  let neg = false;
  if (expr.startsWith('not.')) { neg = true; expr = expr.slice(4); }
  const i = expr.indexOf('.');
  if (i < 0) throw pgErr(400, 'PGRST100', `"failed to parse filter (${expr})" (line 1, column 1)`);
  const op = expr.slice(0, i); let val = expr.slice(i + 1);
  if (inTree && op !== 'in') val = unquote(val);
  return { col, op, val, neg };
}
function parseTree(kind, neg, inner) {
  const kids = splitTop(inner).map((item) => {
    const m = /^(not\.)?(and|or)\((.*)\)$/s.exec(item);
    if (m) return parseTree(m[2], !!m[1], m[3]);
    const dot = item.indexOf('.');
    if (dot < 0) throw pgErr(400, 'PGRST100', `"failed to parse logic tree ((${inner}))" (line 1, column 1)`);
    return leaf(item.slice(0, dot), item.slice(dot + 1), true);
  });
  return { kind, neg, kids };
}
const RESERVED = new Set(['select', 'order', 'limit', 'offset', 'on_conflict', 'columns']);
function parseFilters(q, skip = new Set()) {
  const out = [];
  for (const [k, v] of q) {
    if (RESERVED.has(k) || skip.has(k)) continue;
    const m = /^(not\.)?(and|or)$/.exec(k);
    if (m) {
      if (!/^\(.*\)$/s.test(v)) throw pgErr(400, 'PGRST100', `"failed to parse logic tree (${v})" (line 1, column 1)`);
      out.push(parseTree(m[2], !!m[1], v.slice(1, -1)));
    } else if (!k.includes('.')) out.push(leaf(k, v, false)); // "rel.col" filters target embeds: ignored
  }
  return out;
}

/** Compares a row value with a filter literal: -1/0/1, or null when the row value is NULL. */
function cmp(a, s) {
  if (a === null || a === undefined) return null;
  if (typeof a === 'number') {
    const n = Number(s);
    if (s.trim() === '' || Number.isNaN(n)) throw pgErr(400, '22P02', `invalid input syntax for type numeric: "${s}"`);
    return a < n ? -1 : a > n ? 1 : 0;
  }
  if (typeof a === 'boolean') {
    const b = /^(true|t|yes|on|1)$/i.test(s) ? true : /^(false|f|no|off|0)$/i.test(s) ? false : null;
    if (b === null) throw pgErr(400, '22P02', `invalid input syntax for type boolean: "${s}"`);
    return a === b ? 0 : a ? 1 : -1;
  }
  const str = typeof a === 'object' ? JSON.stringify(a) : String(a);
  return str < s ? -1 : str > s ? 1 : 0;
}
function likeRe(pattern, ci) {
  const src = pattern.replace(/[.+?^${}()|[\]\\]/g, '\\$&').replace(/[*%]/g, '.*').replace(/_/g, '.');
  return new RegExp(`^${src}$`, ci ? 'is' : 's');
}
const listOf = (v) => splitTop(v.replace(/^\(|\)$/g, '')).map(unquote);

function test(row, f) {
  if (f.kids) {
    const rs = f.kids.map((k) => test(row, k));
    let r = f.kind === 'and'
      ? (rs.includes(false) ? false : rs.includes(null) ? null : true)
      : (rs.includes(true) ? true : rs.includes(null) ? null : false);
    return f.neg && r !== null ? !r : r;
  }
  const v = row[f.col]; let r;
  switch (f.op) {
    case 'eq': case 'neq': case 'gt': case 'gte': case 'lt': case 'lte': {
      const c = cmp(v, f.val);
      r = c === null ? null : { eq: c === 0, neq: c !== 0, gt: c > 0, gte: c >= 0, lt: c < 0, lte: c <= 0 }[f.op];
      break;
    }
    case 'like': case 'ilike': r = v == null ? null : likeRe(f.val, f.op === 'ilike').test(String(v)); break;
    case 'in': r = v == null ? null : listOf(f.val).some((x) => cmp(v, x) === 0); break;
    case 'is': r = { null: v == null, true: v === true, false: v === false, unknown: v == null }[f.val.toLowerCase()];
      if (r === undefined) throw pgErr(400, 'PGRST100', `"failed to parse filter (is.${f.val})" (line 1, column 4)`);
      break;
    default: throw pgErr(400, 'PGRST100', `"failed to parse filter (${f.op}.${f.val})" (line 1, column 1)`);
  }
  return f.neg && r !== null ? !r : r;
}

function checkCols(t, cols) {
  const rows = table(t);
  if (!rows.length) return;
  const known = new Set(rows.flatMap(Object.keys));
  for (const c of cols) if (!known.has(c)) throw pgErr(400, '42703', `column ${t}.${c} does not exist`);
}
const filterCols = (fs) => fs.flatMap((f) => (f.kids ? filterCols(f.kids) : [f.col]));

function parseSelect(s) {
  if (!s || s === '*') return null;
  const cols = [];
  for (let item of splitTop(s)) {
    if (item.includes('(') || item.startsWith('...') || item.includes('->')) continue; // embeds and JSON paths: skipped
    if (item === '*') return null;
    item = item.replace(/::[\w ]+$/, '');
    const i = item.search(/:(?!:)/);
    const alias = i > 0 ? item.slice(0, i) : null, col = i > 0 ? item.slice(i + 1) : item;
    cols.push({ col, alias: alias || col });
  }
  return cols;
}
const project = (rows, cols) => (cols ? rows.map((r) => Object.fromEntries(cols.map((c) => [c.alias, r[c.col] ?? null]))) : rows);

function order(rows, spec) {
  const keys = splitTop(spec).map((item) => {
    const [col, ...flags] = item.split('.');
    const desc = flags.includes('desc');
    return { col, desc, nullsFirst: flags.includes('nullsfirst') || (desc && !flags.includes('nullslast')) };
  });
  return [...rows].sort((a, b) => {
    for (const k of keys) {
      const x = a[k.col], y = b[k.col];
      if (x == null || y == null) { if (x == null && y == null) continue; return (x == null) === k.nullsFirst ? -1 : 1; }
      const c = typeof x === 'number' && typeof y === 'number' ? x - y : x === y ? 0 : String(x) < String(y) ? -1 : String(x) > String(y) ? 1 : 0;
      if (c) return k.desc ? -c : c;
    }
    return 0;
  });
}

function prefer(req) {
  return Object.fromEntries(String(req.headers.prefer || '').split(/[,;]/).map((p) => p.trim().split('=')).filter((p) => p[0]));
}
function reply(req, res, status, rows, q, extra = {}) {
  const single = /vnd\.pgrst\.object/.test(req.headers.accept || '');
  const out = project(rows, parseSelect(q.get('select')));
  if (single && out.length !== 1) {
    throw pgErr(406, 'PGRST116', 'Cannot coerce the result to a single JSON object', `The result contains ${out.length} rows`);
  }
  return send(res, status, single ? out[0] : out, extra);
}

/** Runs a read over rows: filters, ordering, range; answers like PostgREST incl. Content-Range. */
function readRows(req, res, t, rows, q, skip) {
  const filters = parseFilters(q, skip);
  const sel = parseSelect(q.get('select'));
  if (t) checkCols(t, [...filterCols(filters), ...(sel || []).map((c) => c.col),
    ...(q.get('order') ? splitTop(q.get('order')).map((o) => o.split('.')[0]) : [])]);
  let out = rows.filter((r) => filters.every((f) => test(r, f) === true));
  const total = out.length;
  if (q.get('order')) out = order(out, q.get('order'));
  const range = /^(?:items=)?(\d+)-(\d*)$/.exec(req.headers.range || '');
  const start = Number(q.get('offset') ?? (range ? range[1] : 0)); // offset/limit win over a Range header
  const end = q.get('limit') != null ? start + Number(q.get('limit')) - 1 : range && range[2] !== '' ? Number(range[2]) : Infinity;
  out = out.slice(start, end + 1);
  const counted = /count=(exact|planned|estimated)/.test(req.headers.prefer || '');
  const cr = `${out.length ? `${start}-${start + out.length - 1}` : '*'}/${counted ? total : '*'}`;
  const status = counted && out.length < total ? 206 : 200;
  if (req.method === 'HEAD') return send(res, status, undefined, { 'Content-Range': cr, 'Content-Type': 'application/json; charset=utf-8' });
  return reply(req, res, status, out, q, { 'Content-Range': cr });
}

function rest(req, res, who, path, q, buf) {
  if (who.expired) throw pgErr(401, 'PGRST301', 'JWT expired');
  const [name, fn] = path.split('/').map(decodeURIComponent);
  if (name === 'rpc') return callRpc(req, res, who, fn, q, buf);
  const t = name, see = canSee(t, who), uid = who.user ? who.user.id : null, oc = ownerCol(t), p = prefer(req);
  const denied = () => pgErr(403, '42501', `new row violates row-level security policy for table "${t}"`);
  const ownerOk = (row) => who.service || !oc || !(oc in row) || (row[oc] ?? null) === uid;
  const representation = p.return === 'representation';
  const countHdr = (n) => (p.count ? { 'Content-Range': `${n ? `0-${n - 1}` : '*'}/${n}` } : {});
  if (req.method === 'GET' || req.method === 'HEAD') return readRows(req, res, t, table(t).filter(see), q);
  if (req.method === 'POST') {
    const body = json(buf, null);
    const input = Array.isArray(body) ? body : body && typeof body === 'object' ? [body] : null;
    if (!input) throw pgErr(400, 'PGRST102', 'Empty or invalid json');
    const upsert = /^(merge|ignore)-duplicates$/.test(p.resolution || '');
    const keys = upsert ? (q.get('on_conflict') || 'id').split(',').map((s) => s.trim()) : null;
    const owned = isOwned(t), result = [];
    for (const raw of input) {
      const row = fixNow({ ...raw });
      if (owned && uid && row[oc] === undefined) row[oc] = uid;
      if (!ownerOk(row)) throw denied();
      if (keys) {
        const hit = table(t).find((r) => keys.every((k) => row[k] != null && same(r[k], row[k])));
        if (hit && !see(hit)) throw denied();
      }
      const r = upsertRow(t, row, keys, p.resolution === 'ignore-duplicates');
      if (!r.skipped) result.push(r.row);
    }
    return representation ? reply(req, res, 201, result, q, countHdr(result.length)) : send(res, 201, undefined, countHdr(result.length));
  }
  if (req.method === 'PATCH' || req.method === 'DELETE') {
    const filters = parseFilters(q);
    checkCols(t, filterCols(filters));
    const hits = table(t).filter((r) => see(r) && filters.every((f) => test(r, f) === true));
    if (req.method === 'PATCH') {
      const body = fixNow(json(buf, null) || {});
      if (typeof body !== 'object' || Array.isArray(body)) throw pgErr(400, 'PGRST102', 'Empty or invalid json');
      for (const r of hits) { if (!ownerOk({ ...r, ...body })) throw denied(); }
      hits.forEach((r) => Object.assign(r, body));
    } else {
      db.tables[t] = table(t).filter((r) => !hits.includes(r));
    }
    return representation ? reply(req, res, 200, hits, q, countHdr(hits.length)) : send(res, 204, undefined, countHdr(hits.length));
  }
  throw pgErr(405, 'PGRST117', `Unsupported HTTP method: ${req.method}`);
}

/** Primitives handed to rpc.js functions (they run with definer rights: no row-level checks). */
const rpcDb = {
  rows: table,
  tables: () => Object.keys(db.tables),
  ownerColumn: ownerCol,
  upsert: (t, row, keys) => upsertRow(t, fixNow({ ...row }), keys).row,
  remove: (t, pred) => { const before = table(t).length; db.tables[t] = table(t).filter((r) => !pred(r)); return before - db.tables[t].length; },
  removeObjects: (pred) => { let n = 0; for (const [k, o] of db.objects) if (pred(o)) { db.objects.delete(k); n++; } return n; },
  removeUser: (id) => { dropSessions((sid, s) => s.user_id === id); return db.users.delete(id); },
  error: (status, code, message, details = null, hint = null) => pgErr(status, code, message, details, hint),
  now,
};

function callRpc(req, res, who, fn, q, buf) {
  const f = Object.prototype.hasOwnProperty.call(rpc, fn) ? rpc[fn] : null;
  let args = req.method === 'POST' ? json(buf, {}) : {};
  if (req.method !== 'POST') for (const [k, v] of q) if (!f || (f.params || []).includes(k)) args[k] = /^(-?\d+(\.\d+)?|true|false|null)$/.test(v) ? JSON.parse(v) : v;
  const keys = Object.keys(args || {}).sort();
  const wanted = f && f.params ? f.params.map((x) => x.replace(/\?$/, '')) : null;
  const fits = f && (!wanted || (keys.every((k) => wanted.includes(k)) && f.params.every((x) => x.endsWith('?') || keys.includes(x))));
  if (!fits) {
    throw pgErr(404, 'PGRST202', `Could not find the function public.${fn}(${keys.join(', ')}) in the schema cache`,
      `Searched for the function public.${fn} with parameters ${keys.join(', ') || '(none)'} or with a single unnamed json/jsonb parameter, but no matches were found in the schema cache.`,
      wanted ? `Perhaps you meant to call the function public.${fn}(${wanted.join(', ')})` : null);
  }
  const user = who.user ? { ...who.user } : null;
  const result = f(args, user, rpcDb, { service: !!who.service });
  if (result === undefined) return send(res, 204);
  if (Array.isArray(result)) return readRows(req, res, null, result, q, new Set(keys));
  return send(res, 200, result);
}

// ───────────────────────── GoTrue ─────────────────────────
function requireSession(who) {
  if (who.expired) throw authErr(403, 'bad_jwt', 'invalid JWT: unable to parse or verify signature, token has invalid claims: token is expired');
  if (!who.user) throw authErr(401, 'no_authorization', 'This endpoint requires a valid Bearer token');
  if (!db.sessions.has(who.claims.session_id)) throw authErr(403, 'session_not_found', 'Session from session_id claim in JWT does not exist');
  const u = db.users.get(who.user.id);
  if (!u) throw authErr(403, 'user_not_found', 'User from sub claim in JWT does not exist');
  return u;
}
const validEmail = (e) => typeof e === 'string' && /^[^\s@]+@[^\s@]+\.[^\s@]+$/.test(e.trim());
function checkPassword(pw) {
  if (typeof pw !== 'string' || pw.length < 6) {
    throw authErr(422, 'weak_password', 'Password should be at least 6 characters.', { weak_password: { reasons: ['length'] } });
  }
}

function auth(req, res, who, path, q, buf) {
  const body = req.method === 'GET' ? {} : json(buf, {});
  const route = `${req.method} ${path}`;
  if (route === 'GET settings') {
    return send(res, 200, { external: { email: true, phone: false, anonymous_users: false, google: false, apple: false },
      disable_signup: false, mailer_autoconfirm: AUTOCONFIRM, phone_autoconfirm: false, sms_provider: '', saml_enabled: false });
  }
  if (route === 'GET health') return send(res, 200, { version: 'stub', name: 'GoTrue', description: 'RendaTec stand-in' });
  if (route === 'POST signup') {
    if (!validEmail(body.email)) throw authErr(400, 'validation_failed', 'Unable to validate email address: invalid format');
    if (!body.password) throw authErr(422, 'validation_failed', 'Signup requires a valid password');
    checkPassword(body.password);
    if (userByEmail(body.email)) throw authErr(422, 'user_already_exists', 'User already registered');
    const u = createUser(body.email, body.password, body.data);
    if (!AUTOCONFIRM) { u.confirmation_sent_at = now(); return send(res, 200, userJson(u)); }
    const s = issueSession(u);
    return send(res, 200, { ...s.user, ...s }); // session plus the user's own fields at top level
  }
  if (route === 'POST token') {
    const grant = q.get('grant_type');
    if (grant === 'password') {
      const u = userByEmail(body.email);
      const ok = u && body.password != null && crypto.timingSafeEqual(Buffer.from(u.pw, 'hex'), Buffer.from(hashPw(body.password, u.id), 'hex'));
      if (!ok) throw authErr(400, 'invalid_credentials', 'Invalid login credentials', { error: 'invalid_grant' });
      if (!u.email_confirmed_at) throw authErr(400, 'email_not_confirmed', 'Email not confirmed', { error: 'invalid_grant' });
      return send(res, 200, issueSession(u));
    }
    if (grant === 'refresh_token') {
      const sid = db.refresh.get(body.refresh_token);
      const s = sid && db.sessions.get(sid), u = s && db.users.get(s.user_id);
      if (!u) throw authErr(400, 'refresh_token_not_found', 'Invalid Refresh Token: Refresh Token Not Found', { error: 'invalid_grant' });
      db.refresh.delete(body.refresh_token); // rotation: a refresh token works once
      return send(res, 200, sessionJson(u, sid));
    }
    if (grant === 'id_token') {
      throw authErr(400, 'provider_disabled', 'Unsupported provider: Provider is not enabled (id_token sign-in is not available in this stand-in)', { error: 'invalid_request' });
    }
    throw authErr(400, 'validation_failed', `unsupported_grant_type: ${grant}`, { error: 'unsupported_grant_type' });
  }
  if (route === 'GET user') return send(res, 200, userJson(requireSession(who)));
  if (route === 'PUT user') {
    const u = requireSession(who);
    if (body.password !== undefined) {
      checkPassword(body.password);
      if (hashPw(body.password, u.id) === u.pw) throw authErr(422, 'same_password', 'New password should be different from the old password.');
    }
    if (body.email !== undefined && body.email !== u.email) {
      if (!validEmail(body.email)) throw authErr(400, 'validation_failed', 'Unable to validate email address: invalid format');
      const other = userByEmail(body.email);
      if (other && other.id !== u.id) throw authErr(422, 'email_exists', 'A user with this email address has already been registered');
      u.email = body.email.trim().toLowerCase();
    }
    if (body.password !== undefined) u.pw = hashPw(body.password, u.id);
    for (const [k, v] of Object.entries(body.data || {})) { if (v === null) delete u.user_metadata[k]; else u.user_metadata[k] = v; }
    u.updated_at = now();
    return send(res, 200, userJson(u));
  }
  if (route === 'POST logout') {
    const u = requireSession(who), sid = who.claims.session_id, scope = q.get('scope') || 'global';
    dropSessions((id, s) => s.user_id === u.id && (scope === 'global' || (scope === 'local' ? id === sid : id !== sid)));
    return send(res, 204);
  }
  if (route === 'POST recover') {
    if (!validEmail(body.email)) throw authErr(400, 'validation_failed', 'Password recovery requires an email');
    const u = userByEmail(body.email);
    if (u) { // the "mail": a link carrying a fresh recovery session, kept for GET /__test/last_recovery
      const s = issueSession(u, 'recovery');
      const redirect = q.get('redirect_to') || body.redirect_to || DEFAULT_REDIRECT;
      u.recovery_sent_at = now();
      db.recovery.set(u.email, { link: `${redirect}#access_token=${s.access_token}&refresh_token=${s.refresh_token}` +
        `&expires_in=${EXPIRES_IN}&token_type=bearer&type=recovery`, sent_at: u.recovery_sent_at });
    }
    return send(res, 200, {});
  }
  throw authErr(404, 'not_found', `Unsupported route: ${route} (not implemented in this stand-in)`);
}

// ───────────────────────── Storage ─────────────────────────
const MIME = { jpg: 'image/jpeg', jpeg: 'image/jpeg', png: 'image/png', webp: 'image/webp', gif: 'image/gif', heic: 'image/heic',
  json: 'application/json', txt: 'text/plain', mp3: 'audio/mpeg', pdf: 'application/pdf' };
const stErr = (status, error, message) => fail(status, { statusCode: String(status), error, message });
const isPublic = (bucket) => !(db.buckets[bucket] && db.buckets[bucket].public === false);

function multipartFile(buf, ctype) {
  const m = /boundary=(?:"([^"]+)"|([^;]+))/i.exec(ctype);
  if (!m) return null;
  const sep = Buffer.from(`--${m[1] || m[2]}`);
  let pos = buf.indexOf(sep), found = null;
  while (pos >= 0) {
    const start = pos + sep.length, nextPos = buf.indexOf(sep, start);
    if (nextPos < 0) break;
    const part = buf.subarray(start + 2, nextPos - 2), split = part.indexOf('\r\n\r\n');
    const head = part.subarray(0, split).toString();
    if (/filename=/i.test(head) || (!found && !/name="cacheControl"/i.test(head))) {
      found = { bytes: part.subarray(split + 4), type: (/content-type:\s*([^\r\n]+)/i.exec(head) || [])[1] };
    }
    pos = nextPos;
  }
  return found;
}

function serveObject(req, res, key) {
  const o = db.objects.get(key);
  if (!o) throw stErr(404, 'not_found', 'Object not found');
  return send(res, 200, o.bytes, { 'Content-Type': o.contentType, 'Cache-Control': `max-age=${o.cacheControl}`, ETag: `"${o.etag}"`,
    'Last-Modified': new Date(o.updated_at).toUTCString() });
}
const itemJson = (o, name) => ({ name, id: o.id, bucket_id: o.bucket, owner: o.owner, updated_at: o.updated_at, created_at: o.created_at,
  last_accessed_at: o.updated_at, metadata: { eTag: `"${o.etag}"`, size: o.bytes.length, mimetype: o.contentType,
    cacheControl: `max-age=${o.cacheControl}`, lastModified: o.updated_at, contentLength: o.bytes.length, httpStatusCode: 200 } });

function storage(req, res, who, path, q, buf) {
  if (who.expired) throw stErr(400, 'InvalidJWT', '"exp" claim timestamp check failed');
  const seg = path.split('/').map(decodeURIComponent);
  if (seg[0] !== 'object') throw stErr(404, 'not_found', `Route ${req.method} /storage/v1/${path} not found in this stand-in`);
  const [, a, b, ...rest] = seg, uid = who.user ? who.user.id : null;
  const mayWrite = (o) => who.service || !o || !o.owner || o.owner === uid;
  const get = req.method === 'GET' || req.method === 'HEAD';
  if (get && a === 'public') {
    if (!isPublic(b)) throw stErr(400, 'not_found', 'Bucket not found or not public');
    return serveObject(req, res, `${b}/${rest.join('/')}`);
  }
  if (get && a === 'sign') {
    const claims = verifyJwt(q.get('token') || '');
    if (!claims || claims.url !== `${b}/${rest.join('/')}` || claims.exp * 1000 < Date.now()) throw stErr(400, 'InvalidSignature', 'The signature is invalid or expired');
    return serveObject(req, res, claims.url);
  }
  if (get) {
    const [bucket, parts] = a === 'authenticated' ? [b, rest] : [a, [b, ...rest]];
    if (!uid && !who.service && !isPublic(bucket)) throw stErr(400, 'not_found', 'Object not found');
    return serveObject(req, res, `${bucket}/${parts.join('/')}`);
  }
  if (req.method === 'POST' && a === 'list') {
    const body = json(buf, {}), prefix = String(body.prefix || '').replace(/^\/+|\/+$/g, '');
    const base = prefix ? `${prefix}/` : '', seen = new Map();
    for (const o of db.objects.values()) {
      if (o.bucket !== b || !o.name.startsWith(base)) continue;
      const restName = o.name.slice(base.length), slash = restName.indexOf('/');
      if (slash >= 0) seen.set(restName.slice(0, slash), { name: restName.slice(0, slash), id: null, updated_at: null, created_at: null, last_accessed_at: null, metadata: null });
      else seen.set(restName, itemJson(o, restName));
    }
    let items = [...seen.values()].filter((i) => !body.search || i.name.toLowerCase().includes(String(body.search).toLowerCase()));
    const sort = body.sortBy || { column: 'name', order: 'asc' };
    const key = (i) => String(i[sort.column] ?? '');
    items.sort((x, y) => (key(x) < key(y) ? -1 : key(x) > key(y) ? 1 : 0) * (sort.order === 'desc' ? -1 : 1));
    items = items.slice(Number(body.offset || 0), Number(body.offset || 0) + Number(body.limit || 100));
    return send(res, 200, items);
  }
  if (req.method === 'POST' && a === 'sign') {
    const body = json(buf, {}), ttl = Number(body.expiresIn || 60);
    const mk = (p) => `/object/sign/${b}/${p}?token=${signJwt({ url: `${b}/${p}`, iat: Math.floor(Date.now() / 1000), exp: Math.floor(Date.now() / 1000) + ttl })}`;
    const p = rest.join('/');
    if (!db.objects.has(`${b}/${p}`)) throw stErr(404, 'not_found', 'Object not found');
    return send(res, 200, { signedURL: mk(p) });
  }
  if (req.method === 'DELETE') {
    const paths = rest.length || b !== undefined ? [[b, ...rest].join('/')] : (json(buf, {}).prefixes || []);
    const removed = [];
    for (const p of paths) {
      const o = db.objects.get(`${a}/${p}`);
      if (o && (uid || who.service) && mayWrite(o)) { db.objects.delete(`${a}/${p}`); removed.push({ ...itemJson(o, o.name), bucket_id: a }); }
    }
    if (b === undefined) return send(res, 200, removed);
    if (!removed.length) throw stErr(404, 'not_found', 'Object not found');
    return send(res, 200, { message: 'Successfully deleted' });
  }
  if (req.method === 'POST' || req.method === 'PUT') {
    if (!uid && !who.service) throw stErr(403, 'Unauthorized', 'new row violates row-level security policy (sign in to upload)');
    const name = [b, ...rest].join('/'), key = `${a}/${name}`, old = db.objects.get(key);
    if (!b) throw stErr(400, 'InvalidKey', 'Invalid key');
    const upsert = String(req.headers['x-upsert']).toLowerCase() === 'true';
    if (req.method === 'POST' && old && !upsert) throw stErr(409, 'Duplicate', 'The resource already exists');
    if (req.method === 'PUT' && !old && !upsert) throw stErr(404, 'not_found', 'Object not found');
    if (!mayWrite(old)) throw stErr(403, 'Unauthorized', 'new row violates row-level security policy');
    const ctype = req.headers['content-type'] || '';
    const file = /^multipart\/form-data/i.test(ctype) ? multipartFile(buf, ctype) : { bytes: buf, type: ctype };
    if (!file) throw stErr(400, 'InvalidRequest', 'Malformed multipart body');
    const t = now(), type = file.type && !/octet-stream/.test(file.type) ? file.type : MIME[name.split('.').pop().toLowerCase()] || file.type || 'application/octet-stream';
    const o = { id: old ? old.id : uuid(next()), bucket: a, name, bytes: Buffer.from(file.bytes), contentType: type,
      cacheControl: Number(req.headers['cache-control']?.match(/\d+/)?.[0] || 3600), owner: old ? old.owner : uid,
      created_at: old ? old.created_at : t, updated_at: t, etag: crypto.createHash('md5').update(file.bytes).digest('hex') };
    db.objects.set(key, o);
    return send(res, 200, { Key: key, Id: o.id });
  }
  throw stErr(404, 'not_found', `Route ${req.method} /storage/v1/${path} not found in this stand-in`);
}

// ───────────────────────── test helpers + dispatch ─────────────────────────
function testApi(req, res, path, q) {
  if (req.method === 'POST' && path === 'reset') { reset(); return send(res, 200, { ok: true }); }
  if (req.method === 'GET' && path.startsWith('dump/')) return send(res, 200, table(decodeURIComponent(path.slice(5))));
  if (req.method === 'GET' && path === 'users') return send(res, 200, [...db.users.values()].map(userJson));
  if (req.method === 'GET' && path === 'objects') {
    return send(res, 200, [...db.objects.values()].map((o) => ({ bucket: o.bucket, name: o.name, contentType: o.contentType, size: o.bytes.length, owner: o.owner })));
  }
  if (req.method === 'GET' && path === 'last_recovery') {
    const r = db.recovery.get(String(q.get('email') || '').trim().toLowerCase());
    return r ? send(res, 200, r) : send(res, 404, { error: 'no recovery email was sent to this address' });
  }
  if (req.method === 'POST' && path === 'confirm') {
    const u = userByEmail(q.get('email'));
    if (!u) return send(res, 404, { error: 'no such user' });
    u.email_confirmed_at = u.email_confirmed_at || now();
    return send(res, 200, userJson(u));
  }
  return send(res, 404, { error: `unknown test endpoint ${path}` });
}

async function handle(req, res) {
  const url = new URL(req.url, 'http://stub'), path = url.pathname, q = url.searchParams;
  const cors = { 'Access-Control-Allow-Origin': '*', 'Access-Control-Allow-Headers': '*', 'Access-Control-Allow-Methods': '*', 'Access-Control-Expose-Headers': 'Content-Range' };
  for (const [k, v] of Object.entries(cors)) res.setHeader(k, v);
  if (process.env.LOG === '1') process.stderr.write(`${req.method} ${req.url}\n`);
  try {
    const buf = await readBody(req);
    if (req.method === 'OPTIONS') return send(res, 204);
    if (path.startsWith('/__test/')) return testApi(req, res, path.slice(8), q);
    const apikey = req.headers.apikey || q.get('apikey');
    const openStorage = /^\/storage\/v1\/object\/(public|sign)\//.test(path);
    if (!openStorage && !apikey && !req.headers.authorization) {
      throw fail(401, { message: 'No API key found in request', hint: 'No `apikey` request header or url param was found.' });
    }
    if (apikey && process.env.ANON_KEY && ![process.env.ANON_KEY, process.env.SERVICE_ROLE_KEY].includes(apikey)) {
      throw fail(401, { message: 'Invalid API key', hint: 'Double check the provided API key.' });
    }
    const who = caller(req);
    for (const [prefix, fn] of [['/rest/v1/', rest], ['/auth/v1/', auth], ['/storage/v1/', storage]]) {
      if (path.startsWith(prefix)) return fn(req, res, who, path.slice(prefix.length).replace(/\/+$/, ''), q, buf);
    }
    return send(res, 404, { message: 'no Route matched with those values' });
  } catch (e) {
    if (e.http) return send(res, e.http, e.body, e.headers);
    process.stderr.write(`${e.stack}\n`);
    return send(res, 500, { code: 'XX000', details: null, hint: null, message: String(e.message) });
  }
}

function start(port = PORT, host = HOST) {
  reset();
  const server = http.createServer((req, res) => { handle(req, res); });
  return new Promise((resolve) => server.listen(port, host, () => {
    ISS = `http://${host}:${server.address().port}/auth/v1`;
    resolve(server);
  }));
}

if (require.main === module) {
  start().then((server) => process.stdout.write(`LISTENING ${server.address().port}\n`));
}
module.exports = { start };
