#!/usr/bin/env node
/*
 * RendaTec prayer-times stand-in: answers the two endpoints PrayerTimesRepository calls, with times
 * computed by the npm package `adhan` (install with `npm ci --prefix stubs/prayertimes`).
 *
 *   GET /v1/timings/{unixSeconds}?latitude=&longitude=&method=&school=[&timezonestring=]   (AlAdhan)
 *       -> { code: 200, status: "OK", data: { timings: {Imsak,Fajr,Sunrise,Dhuhr,Asr,Maghrib,Isha,Midnight},
 *            date: { readable, hijri: { day, month: { en }, year } }, meta: { timezone, method: { id } } } }
 *   GET /index.php?r=esolatApi/takwimsolat&period=today&zone=WLY01                         (JAKIM e-solat)
 *       -> { status: "OK!", zone, prayerTime: [ { date, hijri "yyyy-mm-dd", imsak, fajr, syuruk, dhuhr, asr,
 *            maghrib, isha } ] } with times "HH:mm:ss"; an unknown zone gives status "NO RECORD!".
 *
 * Start:  node server.js [PORT]   (PORT 0 picks a free port; one line "LISTENING <port>" goes to stdout)
 * The time zone of a place is the timezonestring asked for, else the zone of a small table of areas,
 * else the whole-hour zone of its longitude (Etc/GMT±N). JAKIM zones are computed at the coordinates
 * of each zone's main town (ZONES below), with JAKIM's angles (Fajr 20°, Isha 18°).
 */
'use strict';
const http = require('node:http');
const adhan = require('adhan');

const PORT = Number(process.argv[2] ?? process.env.PORT ?? 8088);
const HOST = process.env.HOST || '127.0.0.1';

// AlAdhan method ids -> adhan parameters.
function other(fajr, isha, extra = {}) {
  const p = adhan.CalculationMethod.Other();
  p.fajrAngle = fajr; p.ishaAngle = isha;
  Object.assign(p, extra);
  return p;
}
const M = adhan.CalculationMethod;
const METHODS = {
  0: () => other(16, 14, { maghribAngle: 4 }), 1: M.Karachi, 2: M.NorthAmerica, 3: M.MuslimWorldLeague,
  4: M.UmmAlQura, 5: M.Egyptian, 7: M.Tehran, 8: () => other(19.5, 0, { ishaInterval: 90 }), 9: M.Kuwait,
  10: M.Qatar, 11: M.Singapore, 12: () => other(12, 12), 13: M.Turkey, 14: () => other(16, 15),
  15: M.MoonsightingCommittee, 16: M.Dubai, 18: () => other(18, 18), 19: () => other(18, 17),
  20: () => other(20, 18), 21: () => other(19, 17),
};

// A few areas whose civil zone differs from their longitude's hour: [zone, latMin, latMax, lngMin, lngMax].
const AREAS = [
  ['Asia/Kuala_Lumpur', 0.8, 7.5, 99.5, 119.5],
  ['Asia/Singapore', 1.1, 1.5, 103.6, 104.1],
  ['Asia/Jakarta', -11, 6, 95, 115],
  ['Asia/Riyadh', 16, 32, 34.5, 55.7],
  ['Asia/Dubai', 22.5, 26.5, 51.5, 56.5],
  ['Europe/London', 49.8, 59, -8.5, 1.8],
  ['Europe/Paris', 42, 51.2, -4.8, 8.3],
  ['Europe/Istanbul', 36, 42.2, 26, 45],
  ['Africa/Cairo', 22, 31.7, 25, 35],
  ['America/New_York', 25, 47, -85, -67],
  ['America/Chicago', 25, 49, -104, -85],
  ['America/Los_Angeles', 32, 49, -125, -114],
];
function zoneFor(lat, lng) {
  const hit = AREAS.find(([, a, b, c, d]) => lat >= a && lat <= b && lng >= c && lng <= d);
  if (hit) return hit[0];
  const h = Math.round(lng / 15);
  return h === 0 ? 'Etc/GMT' : `Etc/GMT${h > 0 ? '-' : '+'}${Math.abs(h)}`;
}

// JAKIM zones at a main town of each.
const ZONES = {
  WLY01: [3.139, 101.687], WLY02: [5.28, 115.24], SGR01: [3.073, 101.518], SGR02: [3.34, 101.25],
  SGR03: [3.044, 101.445], JHR01: [2.43, 103.84], JHR02: [1.4927, 103.7414], JHR03: [2.03, 103.32],
  JHR04: [1.85, 102.93], PHG01: [2.79, 104.17], PHG02: [3.49, 103.39], PHG03: [3.52, 101.91],
  PHG04: [3.45, 102.42], PHG05: [3.81, 103.33], PLS01: [6.44, 100.2], KDH01: [6.12, 100.37],
  PNG01: [5.414, 100.33], PRK01: [4.6, 101.09], NGS01: [2.73, 101.94], MLK01: [2.19, 102.25],
  TRG01: [5.33, 103.14], KTN01: [6.13, 102.24], SBH01: [5.84, 118.12], SWK01: [4.75, 115.0],
};

const HIJRI_EN = ['Muḥarram', 'Ṣafar', 'Rabīʿ al-awwal', 'Rabīʿ al-thānī', 'Jumādá al-ūlá', 'Jumādá al-ākhirah',
  'Rajab', 'Shaʿbān', 'Ramaḍān', 'Shawwāl', 'Dhū al-Qaʿdah', 'Dhū al-Ḥijjah'];

function parts(date, tz, locale, opts) {
  const out = {};
  for (const p of new Intl.DateTimeFormat(locale, { timeZone: tz, ...opts }).formatToParts(date)) out[p.type] = p.value;
  return out;
}
function hhmm(date, tz, seconds) {
  const p = parts(date, tz, 'en-GB', { hour: '2-digit', minute: '2-digit', second: '2-digit', hourCycle: 'h23' });
  return `${p.hour}:${p.minute}` + (seconds ? ':00' : '');
}

// Computes the day's times at (lat, lng) for the civil day of `instant` in `tz`.
function compute(lat, lng, instant, tz, params) {
  const d = parts(instant, tz, 'en-US', { year: 'numeric', month: '2-digit', day: '2-digit' });
  const day = new Date(Number(d.year), Number(d.month) - 1, Number(d.day));
  const times = new adhan.PrayerTimes(new adhan.Coordinates(lat, lng), day, params);
  const midnight = new adhan.SunnahTimes(times).middleOfTheNight;
  const imsak = new Date(times.fajr.getTime() - 10 * 60000);
  const h = parts(times.dhuhr, tz, 'en-u-ca-islamic-umalqura', { year: 'numeric', month: 'numeric', day: 'numeric' });
  return { times, midnight, imsak, ymd: d, hijri: { day: h.day.padStart(2, '0'), month: Number(h.month), year: h.year.replace(/\D/g, '') } };
}

const MON = ['Jan', 'Feb', 'Mar', 'Apr', 'May', 'Jun', 'Jul', 'Aug', 'Sep', 'Oct', 'Nov', 'Dec'];

function aladhan(seconds, q) {
  const lat = Number(q.get('latitude')), lng = Number(q.get('longitude'));
  const method = Number(q.get('method') ?? 3), school = Number(q.get('school') ?? 0);
  if (!Number.isFinite(lat) || !Number.isFinite(lng) || !METHODS[method]) {
    return [400, { code: 400, status: 'BAD_REQUEST', data: 'Please specify a valid latitude, longitude and method.' }];
  }
  const tz = q.get('timezonestring') || zoneFor(lat, lng);
  const params = METHODS[method]();
  params.madhab = school === 1 ? adhan.Madhab.Hanafi : adhan.Madhab.Shafi;
  const c = compute(lat, lng, new Date(seconds * 1000), tz, params);
  const t = c.times;
  return [200, {
    code: 200, status: 'OK',
    data: {
      timings: {
        Fajr: hhmm(t.fajr, tz), Sunrise: hhmm(t.sunrise, tz), Dhuhr: hhmm(t.dhuhr, tz), Asr: hhmm(t.asr, tz),
        Sunset: hhmm(t.maghrib, tz), Maghrib: hhmm(t.maghrib, tz), Isha: hhmm(t.isha, tz),
        Imsak: hhmm(c.imsak, tz), Midnight: hhmm(c.midnight, tz),
      },
      date: {
        readable: `${c.ymd.day} ${MON[Number(c.ymd.month) - 1]} ${c.ymd.year}`,
        timestamp: String(seconds),
        hijri: { day: c.hijri.day, month: { number: c.hijri.month, en: HIJRI_EN[c.hijri.month - 1] }, year: c.hijri.year },
      },
      meta: { latitude: lat, longitude: lng, timezone: tz, method: { id: method }, school: school === 1 ? 'HANAFI' : 'STANDARD' },
    },
  }];
}

function jakim(q) {
  const zone = (q.get('zone') || '').toUpperCase();
  if (q.get('r') !== 'esolatApi/takwimsolat' || !ZONES[zone]) return [200, { prayerTime: [], status: 'NO RECORD!' }];
  const [lat, lng] = ZONES[zone];
  const tz = 'Asia/Kuala_Lumpur';
  const c = compute(lat, lng, new Date(), tz, other(20, 18));
  const t = c.times;
  return [200, {
    prayerTime: [{
      hijri: `${c.hijri.year}-${String(c.hijri.month).padStart(2, '0')}-${c.hijri.day}`,
      date: `${c.ymd.day}-${MON[Number(c.ymd.month) - 1]}-${c.ymd.year}`,
      imsak: hhmm(c.imsak, tz, true), fajr: hhmm(t.fajr, tz, true), syuruk: hhmm(t.sunrise, tz, true),
      dhuhr: hhmm(t.dhuhr, tz, true), asr: hhmm(t.asr, tz, true), maghrib: hhmm(t.maghrib, tz, true),
      isha: hhmm(t.isha, tz, true),
    }],
    status: 'OK!', periodType: 'today', zone,
  }];
}

const server = http.createServer((req, res) => {
  const url = new URL(req.url, 'http://localhost');
  let out = [404, { code: 404, status: 'NOT_FOUND' }];
  try {
    const m = url.pathname.match(/^\/v1\/timings\/(\d+)\/?$/);
    if (req.method === 'GET' && m) out = aladhan(Number(m[1]), url.searchParams);
    else if (req.method === 'GET' && url.pathname === '/index.php') out = jakim(url.searchParams);
  } catch (e) {
    out = [500, { code: 500, status: 'ERROR', data: String(e && e.message) }];
  }
  if (process.env.LOG === '1') process.stderr.write(`${req.method} ${req.url} -> ${out[0]}\n`);
  res.writeHead(out[0], { 'Content-Type': 'application/json' });
  res.end(JSON.stringify(out[1]));
});
server.listen(PORT, HOST, () => process.stdout.write(`LISTENING ${server.address().port}\n`));
